/*
 * Picks a Material 3 light or dark scheme from the stored light-theme preference, fills it from
 * the branded colors, then wraps the content in MaterialTheme. Both schemes use the dark accent
 * color as primary. Text on backgrounds and surfaces is black in the light scheme and white in the
 * dark one.
 */
package tv.vhx.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import tv.vhx.VHXApplication
import tv.vhx.util.Branded

/** The Compose theme of the app's screens, from the site's [BrandedAppColors]. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val colors = Branded.appColors
    val colorScheme = if (VHXApplication.preferences.useLightTheme) {
        // onPrimary is left at the Material default here, unlike in the dark scheme.
        lightColorScheme(
            primary = colors.darkAccentColor,
            background = colors.lightAppBackground,
            onBackground = Color.Black,
            surface = colors.lightSurfaceColor,
            onSurface = Color.Black,
        )
    } else {
        darkColorScheme(
            primary = colors.darkAccentColor,
            onPrimary = Color.White,
            background = colors.darkAppBackground,
            onBackground = Color.White,
            surface = colors.darkSurfaceColor,
            onSurface = Color.White,
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
