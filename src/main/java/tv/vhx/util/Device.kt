/*
 * Classifies the device as TV, tablet or phone and checks two manufacturer-specific conditions;
 * every call queries the system again rather than caching.
 */
package tv.vhx.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import tv.vhx.VHXApplication

/** What the app runs on, from the device's UI mode and features. */
object Device {

    enum class Type { TV, TABLET, PHONE }

    private const val FIRE_TV_FEATURE = "amazon.hardware.fire_tv"

    val type: Type
        get() {
            val context = VHXApplication.context
            val uiMode = (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType
            val configMode = context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
            return when {
                // Any of the three signals makes it a TV, and this branch comes first, so a large
                // TV screen is never classed as a tablet.
                uiMode == Configuration.UI_MODE_TYPE_TELEVISION || configMode == Configuration.UI_MODE_TYPE_TELEVISION ||
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) -> Type.TV
                // A smallest width of 600dp is the cut: 411dp gives PHONE, 800dp gives TABLET.
                context.resources.configuration.smallestScreenWidthDp >= 600 -> Type.TABLET
                else -> Type.PHONE
            }
        }

    fun isTv() = type == Type.TV

    fun isFireTv() = VHXApplication.context.packageManager.hasSystemFeature(FIRE_TV_FEATURE)

    /**
     * True for a device from that manufacturer only when the TV feature is absent.
     */
    fun isFireTablet() = Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && !isFireTv()
}
