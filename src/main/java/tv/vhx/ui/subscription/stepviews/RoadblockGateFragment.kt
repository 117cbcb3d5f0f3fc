package tv.vhx.ui.subscription.stepviews

import android.app.Application
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import com.android.billingclient.api.BillingClient
import tv.vhx.R
import tv.vhx.api.client.remote.ProductLoader
import tv.vhx.ui.subscription.stepviews.signin.DefaultViewModelFactoryProvider

/** The step after the products are loaded: the subscriptions on offer, or that the user has one. */
class RoadblockGateFragment : StepFragment() {

    private val viewModel: RoadblockGateViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = DefaultViewModelFactoryProvider(this, lazy { requireActivity() })
    )

    override fun createContentView(container: ViewGroup?) {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (viewModel.isSubscribed) {
            list.addView(TextView(context).apply { setText(R.string.subscription_subscribed) })
        } else {
            list.addView(TextView(context).apply { setText(R.string.subscription_choose_plan) })
            ProductLoader.products.forEach { product ->
                list.addView(TextView(context).apply { text = getString(R.string.subscription_product, product.name, product.formattedPrice) })
            }
        }
        container?.addView(list)
    }
}

class RoadblockGateViewModel(application: Application) : AndroidViewModel(application) {
    val isSubscribed = BillingClient(application).queryPurchases().isNotEmpty()
}
