package tv.vhx.api.client.remote

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withStarted
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.util.Branded

/**
 * Loads the site's subscription products from the store's billing for a step screen: onStarted as
 * a load begins, then onProductsLoaded or onLoadError, delivered once the screen's view is
 * started. A new load or cancel() drops the one running.
 */
class ProductLoader(
    private val getLifecycleOwner: () -> LifecycleOwner,
    private val getCoroutineScope: () -> CoroutineScope,
    private val onStarted: () -> Unit,
    private val onProductsLoaded: (List<ProductDetails>) -> Unit,
    private val onLoadError: (Throwable) -> Unit
) {

    private var job: Job? = null

    fun loadSubscriptionProducts() {
        cancel()
        val lifecycle = getLifecycleOwner().lifecycle
        onStarted()
        job = getCoroutineScope().launch {
            val result = runCatching {
                BillingClient(VHXApplication.context)
                    .queryProductDetails(listOf(Branded.monthlySubscriptionId, Branded.yearlySubscriptionId))
            }
            ensureActive()
            lifecycle.withStarted {
                result.onSuccess {
                    products = it
                    onProductsLoaded(it)
                }.onFailure(onLoadError)
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    companion object {
        /** The subscription products of the last load, for the steps after it. */
        var products: List<ProductDetails> = emptyList()
            private set
    }
}
