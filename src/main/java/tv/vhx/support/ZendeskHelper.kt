package tv.vhx.support

import android.content.Context
import androidx.fragment.app.FragmentActivity
import tv.vhx.interactors.parentalgate.ParentalGateInteractor
import tv.vhx.util.Branded
import zendesk.support.request.RequestActivity

/** Opens the support screen (Zendesk's request screen) for the site. */
object ZendeskHelper {

    /**
     * The support screen is for grown-ups: unless the caller has already passed the parental gate
     * (isWithinParentalGate), it opens behind the gate.
     */
    fun openZendeskActivity(context: Context, isWithinParentalGate: Boolean = false) {
        if (!isWithinParentalGate) {
            ParentalGateInteractor.createParentalGateOrDoAction(context as? FragmentActivity, "ZendeskHelper.openZendeskActivity") {
                openZendeskActivity(context, isWithinParentalGate = true)
            }
            return
        }
        RequestActivity.builder()
            .withRequestSubject(Branded.appName)
            .show(context, Branded.supportEmail)
    }
}
