// Stand-in for the video-analytics SDK's collector service (com.npaw.analytics): what the SDK would send, kept in memory in order.
package com.npaw.analytics

/**
 * Every event the SDK reports (a player adapter's view events, the app's navigation and events),
 * in the order sent, with its parameters, so a run can read them back.
 */
object Collector {

    /** [source] is the adapter id of a view event, or "app". */
    data class Event(val source: String, val name: String, val params: Map<String, String>)

    private val sent = mutableListOf<Event>()

    val events: List<Event> get() = synchronized(sent) { sent.toList() }

    fun record(source: String, name: String, params: Map<String, String>) {
        synchronized(sent) { sent += Event(source, name, params.toMap()) }
    }

    fun clear() = synchronized(sent) { sent.clear() }
}
