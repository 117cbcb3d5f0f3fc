/*
 * Builds the roadblock step by hand from TextViews. It shows either a subscribed message or one
 * row per loaded product with a status line below. A tap reports analytics and starts the store
 * purchase. On success, it sends the step event that makes the activity show this gate again,
 * which then finds the purchase. The view model decides which of the two views is built.
 */
package tv.vhx.ui.subscription.stepviews

import android.app.Application
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.AnalyticsIntegration
import tv.vhx.api.analytics.AnalyticsIntegration.PurchaseContext
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.client.remote.ProductLoader
import tv.vhx.api.models.product.InAppProduct
import tv.vhx.ui.subscription.stepviews.signin.DefaultViewModelFactoryProvider

/** The step after the products are loaded: the subscriptions on offer, a tap buying one, or that the user has one. */
class RoadblockGateFragment : StepFragment() {

    /**
     * With the activity as owner, the view model is shared by the activity's steps and survives
     * this fragment being replaced.
     */
    private val viewModel: RoadblockGateViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = DefaultViewModelFactoryProvider(this, lazy { requireActivity() })
    )

    /**
     * Runs from onCreateView, so the products and the subscription check are read each time the
     * view is built. Products loaded later don't appear until the view is rebuilt.
     */
    override fun createContentView(container: ViewGroup?) {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // isSubscribed is a getter, so this line queries purchases again each time the view is
        // built.
        if (viewModel.isSubscribed) {
            list.addView(TextView(context).apply { setText(R.string.subscription_subscribed) })
        } else {
            list.addView(TextView(context).apply { setText(R.string.subscription_choose_plan) })
            val status = TextView(context)
            ProductLoader.products.forEach { product ->
                list.addView(TextView(context).apply {
                    // Each row shows the product's name and formatted price through a string
                    // resource.
                    text = getString(R.string.subscription_product, product.name, product.formattedPrice)
                    setOnClickListener { purchase(product, status) }
                })
            }
            // The status line sits after the product rows and stays empty until a purchase doesn't
            // finish.
            list.addView(status)
        }
        container?.addView(list)
    }

    /** Reports the tap, then buys the product through the store: bought, the gate shows it again, subscribed. */
    private fun purchase(product: ProductDetails, status: TextView) {
        // The price in micros is divided by one million. For example, 4_990_000 becomes 4.99.
        AnalyticsIntegration.onProductTapped(
            InAppProduct(product.productId, product.name, product.formattedPrice, product.priceAmountMicros / 1_000_000.0,
                product.priceCurrencyCode, product.freeTrialDays),
            PurchaseContext.Subscription
        )
        AnalyticsClient.sendEvent(PlatformEventType.SUBSCRIBE_TAPPED, Screen.ROADBLOCK)
        // On OK, a conversion is recorded and the gate is requested again. Any other code only
        // shows the not-completed text, and the user stays on this list.
        BillingClient(requireContext()).launchBillingFlow(product) { responseCode ->
            if (responseCode == BillingClient.OK) {
                AnalyticsClient.sendEvent(PlatformEventType.CONVERSION, Screen.ROADBLOCK)
                sendStepEvent("RoadblockGateFragment.start")
            } else {
                status.setText(R.string.subscription_purchase_not_completed)
            }
        }
        // This event is sent once launchBillingFlow returns, so it always comes after
        // SUBSCRIBE_TAPPED.
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, Screen.ROADBLOCK)
    }
}

/**
 * Holds only the subscription check. It uses the application, not a view, as its context.
 */
class RoadblockGateViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each read builds a new BillingClient and counts any returned purchase as subscribed.
     */
    val isSubscribed get() = BillingClient(getApplication()).queryPurchases().isNotEmpty()
}
