// Stands in for a third-party analytics service (none is served here): logs each event it is given and keeps it to be read back.
package com.thirdparty.analytics

import android.util.Log

object ThirdPartyAnalytics {

    data class Event(val name: String, val params: Map<String, Any?>)

    private val logged = mutableListOf<Event>()

    /** Every event logged, in order. */
    val events: List<Event> get() = synchronized(logged) { logged.toList() }

    fun logEvent(event: Event) {
        Log.i("ThirdPartyAnalytics", "${event.name} ${event.params}")
        synchronized(logged) { logged += event }
    }

    fun clear() = synchronized(logged) { logged.clear() }
}
