// Stand-in for the video-analytics SDK's app analytics (com.npaw.analytics): navigation and custom events, kept in Collector.
package com.npaw.analytics

object AppAnalytics {

    fun fireNavigation(screenName: String) {
        Collector.record("app", "navigation", mapOf("page" to screenName))
    }

    fun fireEvent(eventName: String, dimensions: Map<String, String> = emptyMap()) {
        Collector.record("app", eventName, dimensions)
    }
}
