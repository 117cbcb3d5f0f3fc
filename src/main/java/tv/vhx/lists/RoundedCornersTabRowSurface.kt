package tv.vhx.lists

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

// A Surface with default parameters wrapping the tab row's noDivider
internal val roundedCornersTabRowSurface: @Composable () -> Unit = {
    Surface(content = RoundedCornersTabRowSingletons.noDivider)
}
