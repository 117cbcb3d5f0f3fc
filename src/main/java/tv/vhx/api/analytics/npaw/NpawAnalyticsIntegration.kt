/*
 * Turns platform events into NpawEvents through mapPlatformEvent and fires each one with
 * AppAnalytics as a named event with string dimensions. parsePlatformEvent returns null while
 * tracking is disabled, and every video event gives null. track sends the parsed events one by
 * one, in list order.
 */
package tv.vhx.api.analytics.npaw

import com.npaw.analytics.AppAnalytics
import tv.vhx.api.analytics.FirstPartyAnalyticsIntegration
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent

/**
 * Sends the platform events, mapped to [NpawEvent]s, to the video-analytics SDK's app analytics.
 * Playback is reported by the SDK's player adapters, so video events are not parsed here.
 */
class NpawAnalyticsIntegration : FirstPartyAnalyticsIntegration<NpawEvent>() {

    override val analyticsKey: String = "npaw"

    /**
     * Returns null, not an empty list, for every video event.
     */
    override fun parseVideoEvent(videoEvent: AnalyticsVideoEvent): List<NpawEvent>? = null

    /**
     * mapPlatformEvent runs even while tracking is disabled, because takeIf checks only after the
     * mapping; its result is then dropped and null is returned.
     */
    override fun parsePlatformEvent(platformEvent: AnalyticsPlatformEvent): List<NpawEvent>? =
        mapPlatformEvent(platformEvent).takeIf { isTrackingEnabled() }

    /**
     * Numbers become strings, so a resultCount of 12 is sent as "12". A bare RowItemEvent fires
     * "Content Focus In", like ContentFocusIn. Attribution keeps only the UTM fields that are set,
     * so all five null gives an empty map. Engagement adds its dimensions after "Content ID", so a
     * dimension with that key replaces it.
     */
    override fun track(parsedEvents: List<NpawEvent>) = parsedEvents.forEach { event ->
        when (event) {
            is NpawEvent.Navigation -> AppAnalytics.fireNavigation(event.screenName)
            is NpawEvent.LoginSuccessful -> AppAnalytics.fireEvent("Login Successful", mapOf("User ID" to event.userId))
            is NpawEvent.SearchQuery -> AppAnalytics.fireEvent("Search Query", mapOf("Query" to event.query))
            is NpawEvent.SearchResult -> AppAnalytics.fireEvent("Search Results",
                mapOf("Result Count" to "${event.resultCount}", "Query" to event.searchQuery))
            is NpawEvent.TrackPlay -> AppAnalytics.fireEvent("Track Play", mapOf("Content ID" to event.contentId))
            is NpawEvent.SearchResultClicked -> fireRowItem("Search Result Clicked", event, "Query" to event.searchQuery)
            is NpawEvent.ContentClick -> fireRowItem("Content Click", event)
            is NpawEvent.ContentFocusIn, is NpawEvent.RowItemEvent -> fireRowItem("Content Focus In", event)
            // ContentFocusOut is a single object, matched by equality, and it is fired with no
            // dimensions.
            NpawEvent.ContentFocusOut -> AppAnalytics.fireEvent("Content Focus Out")
            is NpawEvent.Engagement -> AppAnalytics.fireEvent(event.name, mapOf("Content ID" to event.contentId) + event.dimensions.orEmpty())
            is NpawEvent.PlayerInteraction -> AppAnalytics.fireEvent(event.eventName, event.dimensions.orEmpty())
            is NpawEvent.CustomEvent -> AppAnalytics.fireEvent(event.eventName, event.dimensions.orEmpty())
            is NpawEvent.Attribution -> AppAnalytics.fireEvent("Attribution", listOfNotNull(
                event.utmSource?.let { "UTM Source" to it },
                event.utmMedium?.let { "UTM Medium" to it },
                event.utmCampaign?.let { "UTM Campaign" to it },
                event.utmContent?.let { "UTM Content" to it },
                event.utmTerm?.let { "UTM Term" to it },
            ).toMap())
        }
    }

    /**
     * Sends the row position as strings, for example sectionOrder 2, column 3 and row 0 as "2",
     * "3" and "0". The pairs in more go in last, so one that shares a key with a base entry
     * replaces that entry.
     */
    private fun fireRowItem(name: String, event: NpawEvent.RowItemEvent, vararg more: Pair<String, String>) =
        AppAnalytics.fireEvent(name, mapOf(
            "Section" to event.section,
            "Section Order" to "${event.sectionOrder}",
            "Column" to "${event.column}",
            "Row" to "${event.row}",
            "Content ID" to event.contentId,
            *more,
        ))
}
