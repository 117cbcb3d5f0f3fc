package tv.vhx.api.analytics

import tv.vhx.extension.debugLog

// Stands in, until issue #5 (analytics) is merged, for its AnalyticsClient, PlatformEventType and
// Screen, with only what the player calls: the lead keeps #5's classes and deletes this file.

enum class PlatformEventType(val value: String) { NEXT_EPISODE("next_episode") }

enum class Screen { VIDEO }

object AnalyticsClient {
    fun sendEvent(eventType: PlatformEventType, screen: Screen? = null, videoId: Long? = null, nextVideoId: Long? = null) =
        debugLog("${eventType.value} on $screen: video $videoId, next $nextVideoId")
}
