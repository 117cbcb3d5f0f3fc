package tv.vhx.interactors.parentalgate

import androidx.fragment.app.FragmentActivity
import tv.vhx.util.Branded

/**
 * Puts actions meant for grown-ups (the store page, the support screen) behind the parental gate.
 */
object ParentalGateInteractor {

    /**
     * Runs action at once where the site has no parental gate. Otherwise shows the gate on
     * activity and runs action when the gate reports a right answer under requestKey; without an
     * activity to show the gate on, the action does not run.
     */
    fun createParentalGateOrDoAction(activity: FragmentActivity?, requestKey: String, action: () -> Unit) {
        if (!Branded.isParentalGateEnabled) return action()
        val fragmentManager = activity?.supportFragmentManager ?: return
        fragmentManager.setFragmentResultListener(requestKey, activity) { _, _ -> action() }
        ParentalGateFragment.newInstance(requestKey).show(fragmentManager, requestKey)
    }
}
