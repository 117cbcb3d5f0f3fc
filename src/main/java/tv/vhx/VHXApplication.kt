/*
 * Sets up the process-wide state when the app starts. The companion exposes the application
 * context and preferences statically, for code with no Context of its own. onCreate sets both
 * before binding the API client, registering analytics and configuring deep links, which read
 * them.
 */
package tv.vhx

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.LoggedThirdPartyAnalyticsIntegration
import tv.vhx.api.analytics.OTTAnalyticsIntegration
import tv.vhx.api.analytics.npaw.NpawAnalyticsIntegration
import tv.vhx.api.client.remote.AccessApiClient
import tv.vhx.api.deeplink.BranchDeepLinkIntegration
import tv.vhx.home.HomeActivity
import tv.vhx.lists.offline.OfflineDownloads
import tv.vhx.util.AppPreferences

class VHXApplication : Application() {

    /** The app's downloads (DownloadManager and DownloadTracker), created once, on first use. */
    val offlineDownloads by lazy { OfflineDownloads(this) }

    override fun onCreate() {
        super.onCreate()
        // Must come first: the lateinit fields throw if they are read before they are set.
        context = this
        preferences = AppPreferences(this)
        AccessApiClient.bind(preferences)
        // Replaces the list; AnalyticsClient sends each event to these three integrations, in this
        // order.
        AnalyticsClient.integrations = listOf(OTTAnalyticsIntegration(), NpawAnalyticsIntegration(), LoggedThirdPartyAnalyticsIntegration())
        BranchDeepLinkIntegration.configure(this)
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
            private set

        lateinit var preferences: AppPreferences
            private set

        /**
         * versionName can be null, and then this gives an empty string.
         */
        val version: String
            get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /**
         * Read from preferences on every access, so it follows changes at once.
         */
        val isUsingQaServer: Boolean get() = preferences.isUsingQaServer

        fun getString(@StringRes id: Int): String = context.getString(id)

        fun showToast(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

        fun signOut() = preferences.clearUser()

        /** Starts the app again from its launcher screen, closing every open screen. */
        fun restart(activity: Activity) {
            // NEW_TASK with CLEAR_TASK discards the current task's screens, so home becomes the
            // only one.
            activity.startActivity(
                Intent(activity, HomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.finish()
        }

        fun openAppPageOnAppStore() {
            // NEW_TASK is required because an application context, not an activity, starts it.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
