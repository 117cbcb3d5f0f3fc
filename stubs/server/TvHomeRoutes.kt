// Stands in for the video service's HTTP API: content hub settings and rows, play states, my list and search.
package tv.vhx.server

fun ApiServer.tvHomeRoutes() {
    // The nav type set for the device type.
    route("GET", "/hubs/config") { call ->
        mapOf("nav_type" to call.site.getAsJsonObject("hubs_config")[call.query["device_type"]].asString)
    }
    route("GET", "/hubs/{id}/categories") { call ->
        val site = call.site
        val hub = site.getAsJsonArray("hubs").objects().firstOrNull { it["id"].asLong == call.id() } ?: throw HttpError(404, "No hub ${call.id()}")
        call.paged(hub.getAsJsonArray("categories").objects().map {
            mapOf("collection" to site.collectionJson(site.collection(it["collection_id"].asLong)), "auto_cycle" to (it["auto_cycle"]?.asBoolean ?: false))
        })
    }
    route("GET", "/me/play_states") { call ->
        val ids = call.query["video_ids"].orEmpty().split(",").mapNotNull { it.toLongOrNull() }
        call.requireCustomer().getAsJsonArray("play_states").objects().filter { it["video_id"].asLong in ids }.map {
            mapOf("video_id" to it["video_id"].asLong, "timecode" to it["timecode"].asLong, "duration" to call.site.video(it["video_id"].asLong)["duration"]?.asLong)
        }
    }
    route("GET", "/me/my_list") { call ->
        val site = call.site
        call.paged(call.requireCustomer().getAsJsonArray("my_list").objects().map {
            if (it.has("video_id")) videoJson(site.video(it["video_id"].asLong)) else site.collectionJson(site.collection(it["collection_id"].asLong))
        })
    }
    // Videos, then collections, whose title holds the query (any case).
    route("GET", "/search") { call ->
        val site = call.site
        val query = call.query["query"].orEmpty()
        fun matches(it: com.google.gson.JsonObject) = it["title"].asString.contains(query, ignoreCase = true)
        call.paged(site.videos().filter(::matches).map(::videoJson) + site.collections().filter(::matches).map { site.collectionJson(it) })
    }
}
