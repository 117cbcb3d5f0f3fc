package tv.vhx.notifications

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.VHXApplication
import tv.vhx.notifications.review.AppReviewSession

/**
 * The home list's notification row: the app review prompt, until its session ends or when it has
 * already run for this app version.
 */
class NotificationsAdapter : RecyclerView.Adapter<NotificationViewHolder>() {

    private var session: NotificationSession? = null
    private var finished = VHXApplication.preferences.appReviewVersion == VHXApplication.version

    override fun getItemCount() = if (finished) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NotificationViewHolder.Builder(parent).build()

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        session?.bindViewHolder(holder) ?: run {
            session = AppReviewSession(holder) {
                finished = true
                notifyItemRemoved(0)
            }
        }
    }
}
