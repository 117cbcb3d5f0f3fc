package tv.vhx.ui.subscription.stepviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

/**
 * A step of the subscription flow. Its view is a frame that createContentView fills; showLoading
 * puts a progress indicator over it. sendStepEvent tells the flow's host which step comes next.
 */
abstract class StepFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { createContentView(it) }

    abstract fun createContentView(container: ViewGroup?)

    fun showLoading() {
        val frame = requireView() as ViewGroup
        val loading = frame.findViewWithTag(LOADING) ?: ProgressBar(frame.context).also {
            it.tag = LOADING
            frame.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        loading.isVisible = true
    }

    fun hideLoading() {
        view?.findViewWithTag<View>(LOADING)?.isVisible = false
    }

    /** Reported to the host as a fragment result under STEP_EVENT. */
    fun sendStepEvent(event: String) {
        parentFragmentManager.setFragmentResult(STEP_EVENT, bundleOf(STEP_EVENT to event))
    }

    companion object {
        const val STEP_EVENT = "step_event"
        private const val LOADING = "loading"
    }
}
