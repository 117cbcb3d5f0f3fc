package tv.vhx.ui.badge

import android.util.TypedValue
import android.widget.LinearLayout
import androidx.core.view.isVisible
import tv.vhx.api.models.video.ThumbnailBadge
import tv.vhx.util.ui.CustomButton

/** Shows the first two of a thumbnail's status badges (e.g. "New"); with none the container is hidden. */
class ThumbnailBadgeBinder(
    private val container: LinearLayout,
    private val firstBadge: CustomButton,
    private val secondBadge: CustomButton,
) {
    fun bind(badges: List<ThumbnailBadge>?, textSizeSp: Float) {
        val texts = badges.orEmpty().mapNotNull { it.text?.takeIf(String::isNotBlank) }
        container.isVisible = texts.isNotEmpty()
        listOf(firstBadge, secondBadge).forEachIndexed { index, badge ->
            badge.isVisible = index < texts.size
            badge.text = texts.getOrNull(index)
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        }
    }
}
