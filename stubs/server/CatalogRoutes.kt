// Stands in for the video service's HTTP API: the site's catalogue (hubs, collections, videos, up next, live chat).
package tv.vhx.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant

fun JsonObject.collections() = getAsJsonArray("collections").objects()
fun JsonObject.videos() = getAsJsonArray("videos").objects()
fun JsonObject.collection(id: Long) = collections().firstOrNull { it["id"].asLong == id } ?: throw HttpError(404, "No collection $id")
fun JsonObject.video(id: Long) = videos().firstOrNull { it["id"].asLong == id } ?: throw HttpError(404, "No video $id")

/** A collection as the API shows it: its fields, item count, item type and the series holding it. */
fun JsonObject.collectionJson(c: JsonObject, withParent: Boolean = true): JsonObject = c.deepCopy().apply {
    remove("collection_ids")
    remove("video_ids")
    addProperty("item_type", "collection")
    addProperty("items_count", c.getAsJsonArray("collection_ids").size() + c.getAsJsonArray("video_ids").size())
    val parent = this@collectionJson.collections().firstOrNull { it["type"].asString == "series" && c["id"].asLong in it.getAsJsonArray("collection_ids").longs() }
    if (withParent && parent != null) add("parent", this@collectionJson.collectionJson(parent, false))
}

fun videoJson(v: JsonObject) = v.deepCopy().apply {
    remove("live")
    addProperty("item_type", "video")
}

/** The collections holding [id] (a video, or a collection when [isVideo] is false), then theirs, and so on. */
fun JsonObject.ancestorIds(id: Long, isVideo: Boolean): Set<Long> {
    val direct = collections().filter { id in it.getAsJsonArray(if (isVideo) "video_ids" else "collection_ids").longs() }.map { it["id"].asLong }
    return direct.toSet() + direct.flatMap { ancestorIds(it, false) }
}

/** Whether [customer] holds an unexpired purchase of one of [productIds]. */
fun hasPurchase(customer: JsonObject, productIds: Set<Long>) = customer.getAsJsonArray("purchases").objects().any {
    it["product_id"].asLong in productIds && (it["expires_at"]?.asString?.let(Instant::parse)?.isAfter(Instant.now()) ?: true)
}

/** [all] cut to the page the query asks for (page from 1, per_page). */
fun Call.paged(all: List<Any>): Map<String, Any> {
    val perPage = intQuery("per_page", 20).coerceAtLeast(1)
    val page = intQuery("page", 1).coerceAtLeast(1)
    return mapOf(
        "items" to all.drop((page - 1) * perPage).take(perPage),
        "page" to page,
        "total_pages" to maxOf(1, (all.size + perPage - 1) / perPage),
        "total" to all.size,
    )
}

fun ApiServer.catalogRoutes() {
    route("GET", "/app_configuration") { it.site["app_configuration"] }
    route("GET", "/hubs") { call ->
        if (call.site["access_restricted"]?.asBoolean == true) throw HttpError(403, "Access restricted")
        call.site["hubs"]
    }
    route("GET", "/thumbnail_badges/config") { it.site["thumbnail_badges_config"] }
    route("GET", "/collections/{id}") { it.site.collectionJson(it.site.collection(it.id())) }
    route("GET", "/collections/{id}/items") { call ->
        val site = call.site
        val c = site.collection(call.id())
        call.paged(c.getAsJsonArray("collection_ids").longs().map { site.collectionJson(site.collection(it)) } +
            c.getAsJsonArray("video_ids").longs().map { videoJson(site.video(it)) })
    }
    route("GET", "/videos/{id}") { videoJson(it.site.video(it.id())) }
    route("GET", "/videos/{id}/delivery") { call ->
        val video = call.site.video(call.id())
        if (video["is_free"]?.asBoolean != true) {
            val customer = call.requireCustomer()
            if (!hasPurchase(customer, call.site.ancestorIds(call.id(), true) + call.id())) throw HttpError(403, "No access to video ${call.id()}")
        }
        // The DASH stream is the one downloads use; a protected video's names its licence server.
        val licence = if (video["protected"]?.asBoolean == true) mapOf("license_url" to "{base}drm/license") else emptyMap()
        mapOf("streams" to listOf(mapOf("method" to "hls", "url" to "{base}hls/${call.id()}.m3u8"),
            mapOf("method" to "dash", "url" to "{base}media/${call.id()}.mpd") + licence))
    }
    // The videos after this one in the context collection (else the first non-series collection holding
    // it); 400 when the video is not in it or nothing follows it there.
    route("GET", "/videos/{id}/up_next") { call ->
        val site = call.site
        val id = call.id()
        site.video(id)
        if ((call.query["context_type"] ?: "collection") != "collection") throw HttpError(400, "Unknown context type")
        val context = call.query["context_id"]?.toLongOrNull()?.let { site.collection(it) }
            ?: site.collections().firstOrNull { it["type"].asString != "series" && id in it.getAsJsonArray("video_ids").longs() }
            ?: throw HttpError(400, "No context for video $id")
        val ids = context.getAsJsonArray("video_ids").longs()
        val after = ids.drop(ids.indexOf(id) + 1)
        if (id !in ids || after.isEmpty()) throw HttpError(400, "No up next for video $id in collection ${context["id"]}")
        call.paged(after.map { videoJson(site.video(it)) })
    }
    route("GET", "/videos/{id}/live/chat_messages") { call ->
        call.site.video(call.id())["live"]?.asJsonObject?.get("chat_messages") ?: throw HttpError(404, "Video ${call.id()} is not live")
    }
    route("GET", "/videos/{id}/live/banned_users") { call ->
        val live = call.site.video(call.id())["live"]?.asJsonObject ?: throw HttpError(404, "Video ${call.id()} is not live")
        JsonArray().apply { live.getAsJsonArray("banned_user_ids").forEach { add(JsonObject().apply { add("user_id", it) }) } }
    }
}
