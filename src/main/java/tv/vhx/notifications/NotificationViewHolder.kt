/*
 * Renders one in-app notification card with a title, a positive button, an optional negative
 * button and a dismiss control, and forwards taps to whoever sets onActionCallback. Builder
 * inflates the card layout into a holder without attaching it, and callers fill in the texts
 * through the title properties. Each tap goes through a one-second DebouncedClickListener to
 * dispatchAction, which passes the matching Action value on; with no callback set, taps are
 * dropped. The tag field lets a caller remember which content is currently bound.
 */
package tv.vhx.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.concurrent.TimeUnit

import tv.vhx.R

class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleTextView: TextView = itemView.findViewById(R.id.notification_title_textview)
    private val positiveButton: TextView = itemView.findViewById(R.id.notification_positive_button)
    private val negativeButton: TextView = itemView.findViewById(R.id.notification_negative_button)

    private val dismissButton: View = itemView.findViewById(R.id.notification_dismiss_button)
    private val buttonsSeparator: View = itemView.findViewById(R.id.notification_buttons_separator)

    /**
     * Opaque marker for the caller; nothing in this holder reads it.
     */
    var tag: Any? = null

    var title: String?
        get() = titleTextView.text?.toString()
        set(title) { titleTextView.text = title }

    var positiveButtonTitle: String?
        get() = positiveButton.text?.toString()
        set(title) { positiveButton.text = title }

    var negativeButtonTitle: String?
        get() = negativeButton.text?.toString()
        set(title) {
            negativeButton.text = title
            // A null or blank label such as "  " hides both the negative button and the separator
            // and leaves the positive button alone; any other text shows them again, so a recycled
            // holder gets them back.
            if (title == null || title.isBlank()) {
                negativeButton.visibility = View.GONE
                buttonsSeparator.visibility = View.GONE
            } else {
                negativeButton.visibility = View.VISIBLE
                buttonsSeparator.visibility = View.VISIBLE
            }
        }

    var onActionCallback: ((Action) -> Unit)? = null

    init {
        positiveButton.setOnClickListener(DebouncedClickListener(positiveButton, TimeUnit.SECONDS.toMillis(1)) { dispatchAction(Action.POSITIVE) })
        negativeButton.setOnClickListener(DebouncedClickListener(negativeButton, TimeUnit.SECONDS.toMillis(1)) { dispatchAction(Action.NEGATIVE) })
        dismissButton.setOnClickListener(DebouncedClickListener(dismissButton, TimeUnit.SECONDS.toMillis(1)) { dispatchAction(Action.DISMISS) })

        // Both buttons get the same minimum width, taken from the longer of the texts the layout
        // gives them at inflation; this runs only once, so later title changes do not recompute
        // minEms.
        val minEms = maxOf(positiveButton.length(), negativeButton.length())
        positiveButton.minEms = minEms
        negativeButton.minEms = minEms
    }

    private fun dispatchAction(action: Action) {
        onActionCallback?.invoke(action)
    }

    enum class Action {
        POSITIVE,
        NEGATIVE,
        DISMISS
    }

    class Builder(container: ViewGroup) {

        val context: Context = container.context

        val viewHolder: NotificationViewHolder = NotificationViewHolder(createView(container))

        fun setTitle(stringResourceId: Int): Builder {
            return setTitle(context.getString(stringResourceId))
        }

        fun setTitle(title: String): Builder {
            viewHolder.title = title

            return this
        }

        fun build(): NotificationViewHolder {
            return viewHolder
        }

        private fun createView(container: ViewGroup): View {
            // attachToRoot is false so the RecyclerView can add the view itself, while the
            // container still supplies the layout params.
            return LayoutInflater.from(container.context).inflate(R.layout.notification_view_holder, container, false)
        }
    }
}
