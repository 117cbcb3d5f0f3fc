package tv.vhx.api.analytics

import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent

/**
 * An integration that takes the client's events as they are: it drops the events named in
 * [eventsToExclude], strips [fieldsToExclude] from a copy of the others and tracks what its parse
 * hooks make of that copy (null tracks nothing).
 */
abstract class FirstPartyAnalyticsIntegration<T> : AnalyticsIntegration<T>() {

    /** The integration's key among the SDKs the user's consent enables. */
    abstract val analyticsKey: String

    open val fieldsToExclude: List<String> = emptyList()

    open val eventsToExclude: List<String> = emptyList()

    abstract fun parseVideoEvent(videoEvent: AnalyticsVideoEvent): List<T>?

    abstract fun parsePlatformEvent(platformEvent: AnalyticsPlatformEvent): List<T>?

    fun isTrackingEnabled(): Boolean = isSdkEnabled(analyticsKey)

    override fun trackEvent(event: AnalyticsEvent) {
        if (event.name in eventsToExclude) return
        when (val copy = event.without(fieldsToExclude)) {
            is AnalyticsVideoEvent -> parseVideoEvent(copy)
            is AnalyticsPlatformEvent -> parsePlatformEvent(copy)
            else -> null
        }?.let { track(it) }
    }

    companion object {
        /** Whether the consent enables an SDK key: every one until the lead points this at the consent's SDK status. */
        var isSdkEnabled: (sdkKey: String) -> Boolean = { true }
    }
}
