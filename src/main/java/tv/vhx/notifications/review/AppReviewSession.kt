/*
 * Drives a three-step app review prompt through a NotificationViewHolder: it asks whether the user
 * enjoys the app, then offers either a store review or a support contact. currentStep is the only
 * state; handleAction moves it through changeStep, which calls start() from NotificationSession,
 * and bindViewHolder paints the holder from it. The holder's tag records the step last painted, so
 * a step change fades the old content out first. Every path except Enjoying's two buttons ends in
 * finishSession.
 */
package tv.vhx.notifications.review

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.VHXApplication.Companion.getString
import tv.vhx.extension.fadeIn
import tv.vhx.extension.fadeOut
import tv.vhx.home.HomeActivity
import tv.vhx.interactors.parentalgate.ParentalGateInteractor
import tv.vhx.notifications.NotificationSession
import tv.vhx.notifications.NotificationViewHolder
import tv.vhx.support.ZendeskHelper
import tv.vhx.util.Branded

class AppReviewSession(
    notificationViewHolder: NotificationViewHolder,
    onSessionFinished: () -> Unit
) : NotificationSession(notificationViewHolder, onSessionFinished) {

    private var currentStep: ReviewStep = ReviewStep.Enjoying

    init {
        changeStep(ReviewStep.Enjoying)
    }

    override fun bindViewHolder(holder: NotificationViewHolder) {

        // A null tag means the holder has not shown this prompt yet, and an equal tag means the
        // same step is being rebound, so both skip the fade-out; moving from Enjoying to Review
        // finds tag Enjoying and fades out first.
        if (holder.tag == null || holder.tag == currentStep) {
            applyBind(holder, this)
        } else {
            holder.itemView.fadeOut { applyBind(holder, this@AppReviewSession) }
        }
    }

    override fun handleAction(action: NotificationViewHolder.Action) {

        when (currentStep) {
            ReviewStep.Enjoying -> when (action) {
                NotificationViewHolder.Action.POSITIVE -> changeStep(ReviewStep.Review)
                NotificationViewHolder.Action.NEGATIVE -> changeStep(ReviewStep.Suggestion)
                else -> finishSession()
            }
            ReviewStep.Review -> when (action) {
                NotificationViewHolder.Action.POSITIVE -> {
                    notificationViewHolder.itemView.context.let { context ->
                        val activity = context as? HomeActivity

                        // The store page is requested inside the gate's callback, while
                        // finishSession below runs as soon as this call returns, whether or not
                        // that callback has run yet.
                        ParentalGateInteractor.createParentalGateOrDoAction(activity, "ParentalGateInteractor.openAppStorePage") {
                            context?.let {
                                VHXApplication.openAppPageOnAppStore()
                            }
                        }
                    }

                    finishSession()
                }
                else -> finishSession()
            }
            ReviewStep.Suggestion -> when (action) {
                NotificationViewHolder.Action.POSITIVE ->  {
                    notificationViewHolder.itemView.context.let { context ->
                        val activity = context as? HomeActivity

                        ParentalGateInteractor.createParentalGateOrDoAction(activity, "ParentalGateInteractor.openContactSupport") {
                            context?.let {
                                ZendeskHelper.openZendeskActivity(it, isWithinParentalGate = true)
                            }
                        }
                    }

                    finishSession()
                }
                else -> finishSession()
            }
        }
    }

    override fun finishSession() {
        // Saved on every exit path, including a dismiss at the first step, before the base class
        // ends the session.
        VHXApplication.preferences.saveAppReviewVersion()
        super.finishSession()
    }

    private fun changeStep(step: ReviewStep) {
        // The step is set before start() so anything start() binds reads the new step rather than
        // the old one.
        currentStep = step
        start()
    }

    private fun applyBind(holder: NotificationViewHolder, session: AppReviewSession) {
        holder.title = session.currentStep.title
        holder.positiveButtonTitle = session.currentStep.positiveTitle
        holder.negativeButtonTitle = session.currentStep.negativeTitle
        // Tagging with the step lets the next bindViewHolder call tell a rebind from a step
        // change.
        holder.tag = session.currentStep

        holder.itemView.fadeIn()
    }

    /**
     * Each step carries texts that are already resolved; as Kotlin objects they are built on first
     * use, so getString runs then and not on every bind. Review and Suggestion share the same
     * button labels, and Suggestion's title joins two strings with a newline.
     */
    sealed class ReviewStep(val title: String, val positiveTitle: String, val negativeTitle: String) {
        object Enjoying : ReviewStep(
            title = String.format(getString(R.string.browse_notification_review_message_text), Branded.appName),
            positiveTitle = getString(R.string.general_yes_button),
            negativeTitle = getString(R.string.general_no_button)
        )
        object Review : ReviewStep(
            title = getString(R.string.browse_notification_review_liked_message_text),
            positiveTitle = getString(R.string.browse_notification_review_positive_button),
            negativeTitle = getString(R.string.browse_notification_review_negative_button)
        )
        object Suggestion : ReviewStep(
            title = getString(R.string.browse_notification_review_disliked_title_text) + "\n" + getString(R.string.browse_notification_review_disliked_message_text),
            positiveTitle = getString(R.string.browse_notification_review_positive_button),
            negativeTitle = getString(R.string.browse_notification_review_negative_button)
        )
    }
}
