package tv.vhx.ui.live

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import tv.vhx.R

/** The "Live" badge on a live video's thumbnail. */
class LiveBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setText(R.string.live_badge_text)
    }
}
