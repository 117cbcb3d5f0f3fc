package tv.vhx.tv.home

import tv.vhx.api.analytics.AnalyticsIntegration
import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent

/** An analytics integration that hands each platform event on as the fields the TV listeners send. */
fun recordingIntegration(onEvent: (Map<String, Any?>) -> Unit) = object : AnalyticsIntegration<Any>() {
    override fun trackEvent(event: AnalyticsEvent) {
        if (event is AnalyticsPlatformEvent) onEvent(linkedMapOf("name" to event.name, "screen" to event.screen,
            "videoId" to event.itemId, "row" to event.row, "column" to event.column, "section" to event.section,
            "rowPositionOfSection" to event.sectionOrder))
    }

    override fun track(parsedEvents: List<Any>) = Unit
}
