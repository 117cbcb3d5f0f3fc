// Stands in for the first party's analytics collector: keeps every event it is sent, in order, so a run can read them back.
package tv.vhx.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The events the collector took, in order. */
val ApiServer.collectorEvents: List<JsonObject> get() = synchronized(data) { data.getAsJsonArray("collector_events").objects() }

fun ApiServer.collectorRoutes() {
    data.add("collector_events", JsonArray())
    route("POST", "/events") { call ->
        data.getAsJsonArray("collector_events").add(call.body?.asJsonObject ?: throw HttpError(400, "No event"))
        mapOf("received" to true)
    }
}
