// Stands in for the video service's HTTP API: my list changes, offline videos, downloadable media (DASH) and a licence server that refuses.
package tv.vhx.server

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64

/** Adds [Call.id] to or removes it from the customer's offline video ids. */
private fun Call.editOfflineIds(add: Boolean): Any? {
    val ids = requireCustomer().getAsJsonArray("offline_video_ids")
    site.video(id())
    ids.remove(JsonPrimitive(id()))
    if (add) ids.add(id())
    return null
}

/** Removes [Call.id] from the customer's my list, then adds it first (as a collection's or a video's entry). */
private fun Call.editMyList(add: Boolean): Any? {
    val list = requireCustomer().getAsJsonArray("my_list").asList()
    list.removeIf { it.asJsonObject.entrySet().single().value.asLong == id() }
    val key = if (site.collections().any { it["id"].asLong == id() }) "collection_id" else "video_id".also { site.video(id()) }
    if (add) list.add(0, JsonObject().apply { addProperty(key, id()) })
    return null
}

/**
 * A video's DASH manifest: video at 480, 720 and 1080 lines, audio at 64 and 128 kbit/s, four segments each;
 * a protected video declares Widevine protection (with a PSSH box).
 */
private fun mpd(video: JsonObject): Raw {
    val duration = video["duration"]?.asLong ?: 60
    val pssh = Base64.getEncoder().encodeToString(PsshAtomUtil.buildPsshAtom(C.WIDEVINE_UUID, video["id"].asString.toByteArray()))
    val protection = if (video["protected"]?.asBoolean != true) "" else
        "<ContentProtection schemeIdUri=\"urn:uuid:${C.WIDEVINE_UUID}\"><cenc:pssh>$pssh</cenc:pssh></ContentProtection>"
    val template = "<SegmentTemplate timescale=\"1\" duration=\"${(duration + 3) / 4}\" startNumber=\"1\" " +
        "initialization=\"${video["id"]}/\$RepresentationID\$/init.mp4\" media=\"${video["id"]}/\$RepresentationID\$/\$Number\$.m4s\"/>"
    val videos = listOf(480 to 854, 720 to 1280, 1080 to 1920).joinToString("") { (h, w) ->
        "<Representation id=\"$h\" width=\"$w\" height=\"$h\" bandwidth=\"${h * 2000}\" codecs=\"avc1.640028\"/>"
    }
    val audios = listOf(64, 128).joinToString("") { "<Representation id=\"$it\" bandwidth=\"${it * 1000}\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\"/>" }
    return Raw("application/octet-stream", ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT${duration}S\" minBufferTime=\"PT2S\"><Period>" +
        "<AdaptationSet mimeType=\"video/mp4\">$protection$template$videos</AdaptationSet>" +
        "<AdaptationSet mimeType=\"audio/mp4\" lang=\"en\">$protection$template$audios</AdaptationSet></Period></MPD>").toByteArray())
}

fun ApiServer.libraryRoutes() {
    route("PUT", "/me/my_list/{id}") { it.editMyList(true) }
    route("DELETE", "/me/my_list/{id}") { it.editMyList(false) }
    route("PUT", "/me/offline_videos/{id}") { it.editOfflineIds(true) }
    route("DELETE", "/me/offline_videos/{id}") { it.editOfflineIds(false) }
    route("GET", "/media/{id}.mpd") { call -> mpd(call.site.video(call.id())) }
    // A segment is (representation id x 10) bytes, an initialization segment 100. Segments numbered above
    // data's "media_held_after" wait until it is removed, so a test can watch a download midway.
    route("GET", "/media/{id}/{rep}/{segment}") { call ->
        call.site.video(call.id())
        val number = call.params["segment"]!!.substringBefore('.').toIntOrNull() ?: 0
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        while (number > (data["media_held_after"]?.asInt ?: Int.MAX_VALUE)) (data as java.lang.Object).wait(50)
        Raw("application/octet-stream", ByteArray(if (number == 0) 100 else call.params["rep"]!!.toInt() * 10) { (it % 251).toByte() })
    }
    route("POST", "/drm/license") { throw HttpError(403, "Licence refused") }
}
