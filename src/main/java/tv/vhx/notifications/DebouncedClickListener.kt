package tv.vhx.notifications

import android.view.View

/**
 * Passes a click on to onClick, then ignores the view's clicks for intervalMs, so a double tap
 * acts once.
 */
class DebouncedClickListener(
    private val view: View,
    private val intervalMs: Long,
    private val onClick: () -> Unit
) : View.OnClickListener {

    private var waiting = false

    override fun onClick(clicked: View) {
        if (waiting) return
        waiting = true
        view.postDelayed({ waiting = false }, intervalMs)
        onClick()
    }
}
