/*
 * Holds the Compose colors for a branded app's light and dark appearance, one field per UI
 * element; only the two tab bar colors may be null.
 */
package tv.vhx.ui

import androidx.compose.ui.graphics.Color

data class BrandedAppColors(
    val darkAppBackground: Color,
    val lightAppBackground: Color,
    val progressBarColor: Color,
    val rippleColor: Color,
    val welcomeGateTextColor: Color,
    val lightActionBarColor: Color,
    val lightStatusBarColor: Color,
    val lightTabBarColor: Color?,
    val darkStatusBarColor: Color,
    val darkTabBarColor: Color?,
    val darkAccentColor: Color,
    val darkActionBarColor: Color,
    val menuColor: Color,
    val sidebarColor: Color,
    val focusColor: Color,
    val darkSurfaceColor: Color,
    val lightSurfaceColor: Color,
)
