package tv.vhx.browse

import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp

/**
 * The current text style at the largest size, from [maxSize] sp down to [minSize] sp, at which every
 * one of [texts] fits on one line within [centerWidth] pixels.
 */
@Composable
fun measureTextWidth(texts: List<String>, centerWidth: Int, maxSize: Int = 24, minSize: Int = 12): TextStyle {
    val measurer = rememberTextMeasurer()
    val base = LocalTextStyle.current
    return remember(texts, centerWidth, base) {
        val size = (maxSize downTo minSize).firstOrNull { size ->
            texts.all { measurer.measure(it, base.copy(fontSize = size.sp), maxLines = 1).size.width <= centerWidth }
        } ?: minSize
        base.copy(fontSize = size.sp)
    }
}
