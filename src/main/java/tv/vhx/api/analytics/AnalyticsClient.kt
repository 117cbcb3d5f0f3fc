package tv.vhx.api.analytics

import android.util.Log
import com.valrebex.player.core.VideoEventType
import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent

/** The app's analytics: each event goes to every integration the app registers at start. */
object AnalyticsClient {

    var integrations: List<AnalyticsIntegration<*>> = emptyList()

    /** A screen's event; the video, row position and next video are the event's item, section order and next episode. */
    fun sendEvent(
        eventType: PlatformEventType,
        screen: Screen? = null,
        videoId: Long? = null,
        row: Int? = null,
        column: Int? = null,
        section: String? = null,
        rowPositionOfSection: Int? = null,
        nextVideoId: Long? = null,
    ) = send(AnalyticsPlatformEvent(eventType.value, screen, screen?.name?.lowercase(), section, rowPositionOfSection,
        column, row, itemId = videoId, nextEpisodeId = nextVideoId))

    /** The player's event about a video. */
    fun sendEvent(eventType: VideoEventType, videoId: Long?) = send(AnalyticsVideoEvent(eventType.value, videoId))

    /** A failing integration is logged and does not keep the event from the others. */
    private fun send(event: AnalyticsEvent) = integrations.forEach { integration ->
        try {
            integration.trackEvent(event)
        } catch (e: Exception) {
            Log.e("AnalyticsClient", "${integration.javaClass.simpleName} dropped ${event.name}", e)
        }
    }
}
