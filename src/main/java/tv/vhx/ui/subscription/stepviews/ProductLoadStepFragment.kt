/*
 * Fetches subscription products while this step is in the foreground. Loading starts in onResume
 * and is cancelled in onPause, so each return to the screen starts a fresh load. On success, a
 * step event moves the flow on. On failure, the spinner is hidden and a dialog offers retry, which
 * runs the same loader again.
 */
package tv.vhx.ui.subscription.stepviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import tv.vhx.R
import tv.vhx.api.client.remote.ProductLoader
import tv.vhx.dialog.showDialogIfNotFinishing

class ProductLoadStepFragment : StepFragment() {
    /**
     * The lambdas read viewLifecycleOwner and lifecycleScope only when the loader calls them, not
     * while the fragment is being built.
     */
    private val productLoader = ProductLoader(
        getLifecycleOwner = { viewLifecycleOwner },
        getCoroutineScope = { lifecycleScope },
        onStarted = { showLoading() },
        onProductsLoaded = { sendStepEvent("RoadblockGateFragment.start") },
        onLoadError = {
            hideLoading()

            showDialogIfNotFinishing {
                setTitle(R.string.general_errors_connection_issue_message_error)
                setMessage(R.string.general_errors_generic_check_connection_error)
                setPrimaryButton(R.string.general_retry_button) { retry() }
                // Back or outside taps cannot close the dialog, so retry is its only shown action.
                setIsCancelable(false)
            }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.product_load_step_view_layout, container, false)
    }

    override fun onResume() {
        super.onResume()

        productLoader.loadSubscriptionProducts()
    }

    override fun onPause() {
        super.onPause()

        // Stops a load still running, so its callbacks do not act on a paused screen.
        productLoader.cancel()
    }

    override fun createContentView(container: ViewGroup?) {
        // Method intentionally empty
    }

    fun retry() {
        productLoader.loadSubscriptionProducts()
    }
}
