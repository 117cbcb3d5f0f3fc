// Stands in for the video service's streams (HLS generated per video: ADTS audio, WebVTT subtitles, video without pictures) and its play-state API.
package tv.vhx.server

import com.google.gson.JsonObject

private const val SEGMENT_SECS = 10
private const val LIVE_WINDOW_SEGMENTS = 18
private const val LIVE_DEFAULT_SECS = 3600L

/** A video's [key] tracks as (language, name): its "audio_tracks" or "text_tracks". */
private fun JsonObject.tracks(key: String) =
    getAsJsonArray(key)?.objects().orEmpty().map { it["language"].asString to it["name"].asString }

private fun playlist(lines: List<String>) = Raw("application/vnd.apple.mpegurl", ("#EXTM3U\n" + lines.joinToString("\n") + "\n").toByteArray())

/** The master playlist: a 360p variant, one audio rendition per audio track, one subtitles rendition per text track. */
private fun master(id: Long, video: JsonObject): Raw {
    val audios = video.tracks("audio_tracks")
    val texts = video.tracks("text_tracks")
    val lines = audios.mapIndexed { i, (lang, name) ->
        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",NAME=\"$name\",LANGUAGE=\"$lang\",DEFAULT=${if (i == 0) "YES" else "NO"},AUTOSELECT=YES,URI=\"$id/audio-$lang.m3u8\""
    } + texts.map { (lang, name) ->
        "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"text\",NAME=\"$name\",LANGUAGE=\"$lang\",DEFAULT=NO,AUTOSELECT=YES,URI=\"$id/text-$lang.m3u8\""
    }
    val groups = (if (audios.isEmpty()) "" else ",AUDIO=\"audio\"") + (if (texts.isEmpty()) "" else ",SUBTITLES=\"text\"")
    return playlist(lines + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c01e,mp4a.40.2\"$groups" + "$id/video.m3u8")
}

/**
 * A track's media playlist. A video on demand lists all its segments; a live one the last
 * [LIVE_WINDOW_SEGMENTS], moving on with the clock.
 */
private fun media(video: JsonObject, track: String): Raw {
    val ext = if (track.startsWith("text")) "vtt" else if (track.startsWith("audio")) "aac" else "ts"
    val live = video["is_live"]?.asBoolean == true
    val duration = video["duration"]?.asLong ?: LIVE_DEFAULT_SECS
    val first = if (live) System.currentTimeMillis() / 1000 / SEGMENT_SECS - LIVE_WINDOW_SEGMENTS else 0
    val count = if (live) LIVE_WINDOW_SEGMENTS.toLong() else (duration + SEGMENT_SECS - 1) / SEGMENT_SECS
    val segments = (first until first + count).flatMap { n ->
        listOf("#EXTINF:${minOf(SEGMENT_SECS.toLong(), if (live) SEGMENT_SECS.toLong() else duration - n * SEGMENT_SECS)}.0,", "$track/$n.$ext")
    }
    val header = listOf("#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:$SEGMENT_SECS", "#EXT-X-MEDIA-SEQUENCE:$first")
    return playlist(if (live) header + segments else header + "#EXT-X-PLAYLIST-TYPE:VOD" + segments + "#EXT-X-ENDLIST")
}

/** One ADTS frame of AAC-LC, 44.1 kHz stereo (1024 samples), carrying [payload] bytes. */
private fun adtsFrame(payload: Int = 16): ByteArray {
    val length = 7 + payload
    return byteArrayOf(
        0xFF.toByte(), 0xF1.toByte(), 0x50, (0x80 or (length shr 11)).toByte(),
        (length shr 3).toByte(), ((length and 7) shl 5 or 0x1F).toByte(), 0xFC.toByte(),
    ) + ByteArray(payload)
}

/** MPEG-2's CRC-32 of a table section. */
private fun crc32(bytes: ByteArray): Int {
    var crc = -1
    for (b in bytes) {
        crc = crc xor (b.toInt() and 0xFF shl 24)
        repeat(8) { crc = if (crc < 0) crc shl 1 xor 0x04C11DB7 else crc shl 1 }
    }
    return crc
}

/** A transport stream packet of PID [pid] holding one table [section] and its CRC. */
private fun tsSection(pid: Int, section: ByteArray): ByteArray {
    val crc = crc32(section)
    val body = byteArrayOf(0x47, (0x40 or (pid shr 8)).toByte(), pid.toByte(), 0x10, 0) + section +
        byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    return body + ByteArray(188 - body.size) { -1 }
}

/** H.264 parameter sets (640x360 baseline) and an access unit delimiter: the stream's format, without a picture. */
private val parameterSets = intArrayOf(0, 0, 0, 1, 0x67, 0x42, 0xC0, 0x1E, 0xDA, 2, 0x80, 0xBF, 0xE5, 0x40,
    0, 0, 0, 1, 0x68, 0xCE, 0x3C, 0x80, 0, 0, 0, 1, 9, 0xF0).map { it.toByte() }.toByteArray()

/**
 * A transport stream of one H.264 stream (PID 0x100) in program 1 whose one PES packet carries the
 * segment's start time (its PTS, which the subtitles' timestamps are mapped to) and [parameterSets], no picture.
 */
private fun videoSegment(n: Long): ByteArray {
    val pts = n * SEGMENT_SECS * 90_000 % (1L shl 33)
    val pes = byteArrayOf(0x47, 0x41, 0x00, 0x10, 0, 0, 1, 0xE0.toByte(), 0, 0, 0x80.toByte(), 0x80.toByte(), 5,
        (0x21 or (pts shr 29 and 0x0E).toInt()).toByte(), (pts shr 22).toByte(), ((pts shr 14) or 1).toByte(),
        (pts shr 7).toByte(), ((pts shl 1) or 1).toByte()) + parameterSets
    return tsSection(0, byteArrayOf(0x00, 0xB0.toByte(), 0x0D, 0, 1, 0xC1.toByte(), 0, 0, 0, 1, 0xF0.toByte(), 0)) +
        tsSection(0x1000, byteArrayOf(0x02, 0xB0.toByte(), 0x12, 0, 1, 0xC1.toByte(), 0, 0, 0xE1.toByte(), 0, 0xF0.toByte(), 0, 0x1B, 0xE1.toByte(), 0, 0xF0.toByte(), 0)) +
        pes + ByteArray(188 - pes.size) { -1 }
}

/** Segment [n] of [track]: ADTS frames for audio, one cue for subtitles, and a stream without pictures for video. */
private fun segment(track: String, n: Long): Raw = when {
    track.startsWith("audio") -> Raw("audio/aac", (0 until SEGMENT_SECS * 44100 / 1024).map { adtsFrame() }.reduce(ByteArray::plus))
    track.startsWith("text") -> {
        fun time(secs: Long) = "%02d:%02d:%02d.000".format(secs / 3600, secs / 60 % 60, secs % 60)
        val start = n * SEGMENT_SECS
        val text = "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:0,LOCAL:00:00:00.000\n\n${time(start)} --> ${time(start + SEGMENT_SECS - 1)}\n${track.substringAfter("-")} ${n + 1}\n"
        Raw("text/vtt", text.toByteArray())
    }
    else -> Raw("video/mp2t", videoSegment(n))
}

fun ApiServer.playerRoutes() {
    route("GET", "/hls/{id}.m3u8") { call -> master(call.id(), call.site.video(call.id())) }
    route("GET", "/hls/{id}/{track}.m3u8") { call -> media(call.site.video(call.id()), call.params.getValue("track")) }
    route("GET", "/hls/{id}/{track}/{segment}") { call ->
        call.site.video(call.id())
        val n = call.params.getValue("segment").substringBefore(".").toLongOrNull() ?: throw HttpError(404, "Bad segment")
        segment(call.params.getValue("track"), n)
    }
    // Where the signed-in customer stopped each video, kept in memory.
    route("GET", "/videos/{id}/play_state") { call ->
        call.site.video(call.id())
        call.requireCustomer().getAsJsonArray("play_states").objects().firstOrNull { it["video_id"].asLong == call.id() }
            ?: throw HttpError(404, "No play state")
    }
    route("PUT", "/videos/{id}/play_state") { call ->
        call.site.video(call.id())
        val states = call.requireCustomer().getAsJsonArray("play_states")
        states.objects().firstOrNull { it["video_id"].asLong == call.id() }?.let { states.remove(it) }
        states.add(call.body?.asJsonObject ?: throw HttpError(400, "No play state"))
        null
    }
}
