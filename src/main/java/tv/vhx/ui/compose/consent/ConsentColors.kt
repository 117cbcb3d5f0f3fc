package tv.vhx.ui.compose.consent

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The consent screens' colors, light or dark as the app's theme setting says. */
class ConsentColors(useLightTheme: Boolean) {
    /** Dims the screen behind the consent panels. */
    val scrim = Color.Black.copy(alpha = 0.6f)
    val panel = if (useLightTheme) Color.White else Color(0xFF1F1F1F)
    val text = if (useLightTheme) Color(0xFF121212) else Color.White
    val secondaryText = text.copy(alpha = 0.7f)
}

/** Dark unless a screen provides its own, as the TV dialog does not. */
val LocalConsentColors = staticCompositionLocalOf { ConsentColors(useLightTheme = false) }
