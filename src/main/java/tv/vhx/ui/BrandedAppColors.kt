package tv.vhx.ui

/**
 * Only lightTabBarColor and darkTabBarColor may be null, so callers must handle their absence;
 * every other color is required. As a data class, instances compare by value and copy() can
 * override single colors.
 */
data class BrandedAppColors(
    val darkAppBackground: androidx.compose.ui.graphics.Color,
    val lightAppBackground: androidx.compose.ui.graphics.Color,
    val progressBarColor: androidx.compose.ui.graphics.Color,
    val rippleColor: androidx.compose.ui.graphics.Color,
    val welcomeGateTextColor: androidx.compose.ui.graphics.Color,
    val lightActionBarColor: androidx.compose.ui.graphics.Color,
    val lightStatusBarColor: androidx.compose.ui.graphics.Color,
    val lightTabBarColor: androidx.compose.ui.graphics.Color?,
    val darkStatusBarColor: androidx.compose.ui.graphics.Color,
    val darkTabBarColor: androidx.compose.ui.graphics.Color?,
    val darkAccentColor: androidx.compose.ui.graphics.Color,
    val darkActionBarColor: androidx.compose.ui.graphics.Color,
    val menuColor: androidx.compose.ui.graphics.Color,
    val sidebarColor: androidx.compose.ui.graphics.Color,
    val focusColor: androidx.compose.ui.graphics.Color,
    val darkSurfaceColor: androidx.compose.ui.graphics.Color,
    val lightSurfaceColor: androidx.compose.ui.graphics.Color,
)
