package tv.vhx.notifications

/**
 * Runs one in-list notification on its holder: start() routes the holder's actions to
 * handleAction() and binds the current content; finishSession() stops listening and reports the
 * end, so the host can remove the notification.
 */
abstract class NotificationSession(
    protected val notificationViewHolder: NotificationViewHolder,
    private val onSessionFinished: () -> Unit
) {

    abstract fun bindViewHolder(holder: NotificationViewHolder)

    abstract fun handleAction(action: NotificationViewHolder.Action)

    fun start() {
        notificationViewHolder.onActionCallback = { handleAction(it) }
        bindViewHolder(notificationViewHolder)
    }

    open fun finishSession() {
        notificationViewHolder.onActionCallback = null
        onSessionFinished()
    }
}
