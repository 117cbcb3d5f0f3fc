/*
 * Runs the subscription flow as a series of StepFragments filling the activity's content view. The
 * first step loads products. Each step reports progress as a fragment result, and the activity
 * swaps in the step that result names. Events it doesn't list are ignored.
 */
package tv.vhx.ui.subscription

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tv.vhx.ui.subscription.stepviews.ProductLoadStepFragment
import tv.vhx.ui.subscription.stepviews.RoadblockGateFragment
import tv.vhx.ui.subscription.stepviews.StepFragment

/** Hosts the subscription steps: it starts with loading the products and moves on at each step event. */
class SubscriptionActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is tied to this activity's lifecycle and registered before any step is
        // shown. STEP_EVENT is both the request key and the bundle key, matching sendStepEvent.
        supportFragmentManager.setFragmentResultListener(StepFragment.STEP_EVENT, this) { _, result ->
            when (result.getString(StepFragment.STEP_EVENT)) {
                "RoadblockGateFragment.start" -> show(RoadblockGateFragment())
            }
        }
        // After recreation, the fragment manager restores the current step, so the first step is
        // added only on a fresh start.
        if (savedInstanceState == null) show(ProductLoadStepFragment())
    }

    private fun show(step: StepFragment) {
        // commitNow applies the swap immediately. With no back stack entry, Back leaves the
        // activity instead of returning to an earlier step.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, step).commitNow()
    }
}
