package tv.vhx.api.analytics

import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent
import tv.vhx.api.consent.ConsentController
import tv.vhx.api.consent.SdkStatusState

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

    /** Whether the consent enables this integration: the latest SDK status is in and names [analyticsKey] as true. */
    fun isTrackingEnabled(): Boolean = (ConsentController.sdkStatus.value as? SdkStatusState.Ready)?.sdks?.get(analyticsKey) == true

    override fun trackEvent(event: AnalyticsEvent) {
        if (event.name in eventsToExclude) return
        when (val copy = event.without(fieldsToExclude)) {
            is AnalyticsVideoEvent -> parseVideoEvent(copy)
            is AnalyticsPlatformEvent -> parsePlatformEvent(copy)
            else -> null
        }?.let { track(it) }
    }
}
