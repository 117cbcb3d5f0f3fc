package tv.vhx.ui.live

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import tv.vhx.R

/**
 * The live badge: on a live video's thumbnail "Live"; in the player "LIVE" at the live edge, how far behind live
 * otherwise, gone when not live.
 */
class LiveBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var state: PlayerLiveBadgeState? = null
        set(value) {
            field = value
            visibility = if (value?.visible == true) VISIBLE else GONE
            text = if (value?.active == true) context.getString(R.string.live_badge_text) else value?.text
            setBackgroundColor(if (value?.active == true) Color.RED else Color.DKGRAY)
        }

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.RED)
        setText(R.string.live_badge_text)
    }
}
