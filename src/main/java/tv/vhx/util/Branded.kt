/*
 * Exposes per-site settings and colours read from the application's resources through the
 * application context. Scalar values are looked up again on each access, while the colour set is
 * built once on first use and then kept for the life of the process.
 */
package tv.vhx.util

import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.ui.BrandedAppColors

/** The site's settings, read from res/values/branded.xml. */
object Branded {

    /**
     * A getter rather than a stored value, so each lookup goes through the application context's
     * current resources.
     */
    private val resources get() = VHXApplication.context.resources

    /**
     * A missing resource makes these getters throw Resources.NotFoundException.
     */
    val siteId: Int get() = resources.getInteger(R.integer.branded_site_id)
    val appName: String get() = resources.getString(R.string.app_name)
    val ottVersion: String get() = resources.getString(R.string.branded_ott_version)
    val monthlySubscriptionId: String get() = resources.getString(R.string.branded_monthly_subscription_id)
    val yearlySubscriptionId: String get() = resources.getString(R.string.branded_yearly_subscription_id)
    val supportEmail: String get() = resources.getString(R.string.branded_support_email)
    val isParentalGateEnabled: Boolean get() = resources.getBoolean(R.bool.branded_parental_gate_enabled)

    /**
     * Built on first access only; configuration changes later in the process don't rebuild it. The
     * two tab bar colours are left null.
     */
    val appColors: BrandedAppColors by lazy {
        BrandedAppColors(
            darkAppBackground = color(R.color.branded_dark_app_background),
            lightAppBackground = color(R.color.branded_light_app_background),
            progressBarColor = color(R.color.branded_progress_bar),
            rippleColor = color(R.color.branded_ripple),
            welcomeGateTextColor = color(R.color.branded_welcome_gate_text),
            lightActionBarColor = color(R.color.branded_light_action_bar),
            lightStatusBarColor = color(R.color.branded_light_status_bar),
            lightTabBarColor = null,
            darkStatusBarColor = color(R.color.branded_dark_status_bar),
            darkTabBarColor = null,
            darkAccentColor = color(R.color.branded_dark_accent),
            darkActionBarColor = color(R.color.branded_dark_action_bar),
            menuColor = color(R.color.branded_menu),
            sidebarColor = color(R.color.branded_sidebar),
            focusColor = color(R.color.branded_focus),
            darkSurfaceColor = color(R.color.branded_dark_surface),
            lightSurfaceColor = color(R.color.branded_light_surface),
        )
    }

    /**
     * Resolves the resource to an ARGB int and wraps it as a Compose colour.
     */
    private fun color(id: Int) = Color(ContextCompat.getColor(VHXApplication.context, id))
}
