// Stands in for the video service's HTTP API: my list, offline videos, downloadable media (DASH) and a licence server that refuses.
package tv.vhx.server

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64

/** Adds [Call.id] to (at the end) or removes it from the customer's id list [key]. */
private fun Call.editIds(key: String, add: Boolean): Any? {
    val ids = requireCustomer().getAsJsonArray(key)
    ids.remove(JsonPrimitive(id()))
    if (add) ids.add(id())
    return null
}

/** A collection or a video of the site, as listed. */
private fun JsonObject.itemJson(id: Long) = collections().firstOrNull { it["id"].asLong == id }?.let { collectionJson(it) } ?: videoJson(video(id))

/**
 * A video's DASH manifest: video at 480, 720 and 1080 lines, audio at 64 and 128 kbit/s, four segments each;
 * a protected video declares Widevine protection (with a PSSH box).
 */
private fun mpd(video: JsonObject): ByteArray {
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
    return ("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\" mediaPresentationDuration=\"PT${duration}S\" minBufferTime=\"PT2S\"><Period>" +
        "<AdaptationSet mimeType=\"video/mp4\">$protection$template$videos</AdaptationSet>" +
        "<AdaptationSet mimeType=\"audio/mp4\" lang=\"en\">$protection$template$audios</AdaptationSet></Period></MPD>").toByteArray()
}

fun ApiServer.libraryRoutes() {
    route("GET", "/me/my_list") { call ->
        call.paged(call.requireCustomer().getAsJsonArray("my_list_ids").longs().reversed().map { call.site.itemJson(it) })
    }
    route("PUT", "/me/my_list/{id}") { call -> call.site.itemJson(call.id()).let { call.editIds("my_list_ids", true) } }
    route("DELETE", "/me/my_list/{id}") { it.editIds("my_list_ids", false) }
    route("PUT", "/me/offline_videos/{id}") { call -> call.site.video(call.id()).let { call.editIds("offline_video_ids", true) } }
    route("DELETE", "/me/offline_videos/{id}") { it.editIds("offline_video_ids", false) }
    route("GET", "/media/{id}.mpd") { call -> mpd(call.site.video(call.id())) }
    // A segment is (representation id x 10) bytes, an initialization segment 100. Segments numbered above
    // data's "media_held_after" wait until it is removed, so a test can watch a download midway.
    route("GET", "/media/{id}/{rep}/{segment}") { call ->
        call.site.video(call.id())
        val number = call.params["segment"]!!.substringBefore('.').toIntOrNull() ?: 0
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        while (number > (data["media_held_after"]?.asInt ?: Int.MAX_VALUE)) (data as java.lang.Object).wait(50)
        ByteArray(if (number == 0) 100 else call.params["rep"]!!.toInt() * 10) { (it % 251).toByte() }
    }
    route("POST", "/drm/license") { throw HttpError(403, "Licence refused") }
}
