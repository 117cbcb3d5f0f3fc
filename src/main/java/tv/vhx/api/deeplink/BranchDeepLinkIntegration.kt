/*
 * Connects Branch deep-link sessions to the app's DeepLinkParameters callback. The companion's
 * configure prepares the shared Branch instance by delaying session start, setting network
 * timeouts and turning tracking off on first use. init then opens a session for an activity using
 * its intent data. When Branch returns link parameters, init passes out the collection, video and
 * live event ids.
 */
package tv.vhx.api.deeplink

import android.app.Activity
import android.content.Context
import io.branch.referral.Branch
import tv.vhx.extension.debugLog
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters

/**
 * Branch-specific deep link integration implementation.
 * Handles all Branch SDK calls directly, isolating the dependency.
 */
internal class BranchDeepLinkIntegration : DeepLinkIntegration {

    override fun init(activity: Activity, onDeepLink: (DeepLinkParameters) -> Unit) {
        Branch.getAutoInstance(activity.applicationContext)

        // The session is built from the activity and its intent data, so the callback runs with
        // whatever link launched or resumed it; errors are only logged.
        Branch.sessionBuilder(activity).withCallback { referringParams, error ->
            if (error != null) {
                activity.debugLog("Branch Error: ${error.message}")
                return@withCallback
            }
            referringParams?.let { referringParams ->
                try {
                    // Parameters marked as a non-Branch link are ignored, and onDeepLink is not
                    // called for them.
                    if (!referringParams.has("+non_branch_link")) {
                        // Each id is null when its key is absent, so {"video": 42} gives
                        // DeepLinkParameters(null, 42, null); a non-numeric value makes getLong
                        // throw, which the catch absorbs without calling onDeepLink.
                        val collectionId = if(referringParams.has("collection")) referringParams.getLong("collection") else null
                        val videoId = if(referringParams.has("video")) referringParams.getLong("video") else null
                        val liveEventId = if(referringParams.has("live_event")) referringParams.getLong("live_event") else null

                        onDeepLink(
                            DeepLinkParameters(
                                collectionId = collectionId,
                                videoId = videoId,
                                liveEventId = liveEventId
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.withData(activity.intent.data).init()
    }

    companion object {
        private const val BRANCH_NETWORK_TIMEOUT_MS = 10_000
        private const val BRANCH_PREFS_FILE = "branch_referral_shared_pref"
        private const val BRANCH_TRACKING_STATE_KEY = "bnc_tracking_state"

        fun configure(context: Context) {
            Branch.expectDelayedSessionInitialization(true)
            val branch = Branch.getAutoInstance(context.applicationContext)

            // The same 10-second value is used for both the overall and connect timeouts.
            branch.setNetworkTimeout(BRANCH_NETWORK_TIMEOUT_MS)
            branch.setNetworkConnectTimeout(BRANCH_NETWORK_TIMEOUT_MS)

            // Disable tracking (5.2.0's form of attribution level NONE) unless a tracking state has already been stored
            val branchPrefs = context.applicationContext.getSharedPreferences(BRANCH_PREFS_FILE, Context.MODE_PRIVATE)
            // Tracking is switched off only when no stored state exists, so a state written
            // earlier is kept.
            if (!branchPrefs.contains(BRANCH_TRACKING_STATE_KEY)) {
                branch.disableTracking(true)
            }
        }
    }
}
