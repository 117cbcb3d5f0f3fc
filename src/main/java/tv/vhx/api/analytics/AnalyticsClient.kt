package tv.vhx.api.analytics

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's platform analytics events, as the API names them. Minimal form (issue #6): the entries
 * the TV focus listeners send; issue #5 writes the full list.
 */
enum class PlatformEventType(val value: String) {
    CONTENT_FOCUS_IN("content_focus_in"),
    CONTENT_FOCUS_OUT("content_focus_out"),
}

/** The screen an event was sent from. Minimal form (issue #6): the TV library and search. */
enum class Screen {
    LIBRARY,
    SEARCH,
}

/**
 * Hands the app's analytics events to its integrations. Minimal form (issue #6): the sendEvent the
 * TV focus listeners call; issue #5 writes the full client and its integrations.
 */
object AnalyticsClient {

    /** Each receives every event sent, as its fields by name. */
    val integrations = CopyOnWriteArrayList<(Map<String, Any?>) -> Unit>()

    fun sendEvent(
        eventType: PlatformEventType,
        screen: Screen,
        videoId: Long? = null,
        row: Int? = null,
        column: Int? = null,
        section: String? = null,
        rowPositionOfSection: Int? = null,
    ) {
        val event = mapOf(
            "name" to eventType.value,
            "screen" to screen,
            "videoId" to videoId,
            "row" to row,
            "column" to column,
            "section" to section,
            "rowPositionOfSection" to rowPositionOfSection,
        )
        integrations.forEach { it(event) }
    }
}
