/*
 * Provides test doubles for running a real ExoPlayer under Robolectric: a fixed H.264 format, a
 * player whose only renderer is a fake video renderer, a local HTTP server, and a media source
 * whose samples can be held back. The source's period is also its sample stream, handing out one
 * key-frame sample every 100 ms up to availableUs, and the renderer reads each one as the playhead
 * reaches its timestamp. When the next sample lies past availableUs, both report not ready, so the
 * player goes to buffering until the test raises availableUs from its own thread.
 */
package com.npaw.exoplayer

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.BaseRenderer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.FormatHolder
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.decoder.DecoderInputBuffer
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.SampleStream
import com.google.android.exoplayer2.source.SinglePeriodTimeline
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * These fields feed the tests' expected rendition and codec strings.
 */
val VIDEO: Format = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setCodecs("avc1.64001F")
    .setWidth(1280).setHeight(720).setAverageBitrate(2_000_000).build()

/** A real ExoPlayer whose only renderer is [FakeVideoRenderer] (no decoding under Robolectric). */
fun fakePlayer(context: Context): ExoPlayer =
    ExoPlayer.Builder(context, RenderersFactory { handler, video, _, _, _ -> arrayOf(FakeVideoRenderer(handler, video)) })
        .build()

/** A local HTTP server answering every request with [body] after handing its headers to [onRequest]. */
fun localServer(body: ByteArray, onRequest: (Headers) -> Unit = {}): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            onRequest(it.requestHeaders)
            // The length is set before writing, and use closes the body stream, which ends the
            // exchange.
            it.sendResponseHeaders(200, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        // Started after the context is set; port 0 at creation lets the system pick a free port,
        // which callers read from address.port.
        start()
    }

/**
 * One video track of [format], [durationUs] long, a sample every 100 ms; samples after
 * [availableUs] can't be read yet, so the renderer waits for them (a rebuffer).
 */
class FakeVideoSource(
    private val durationUs: Long, @Volatile var availableUs: Long = durationUs, private val format: Format = VIDEO
) : BaseMediaSource() {
    private val mediaItem = MediaItem.fromUri("fake://video")

    override fun getMediaItem() = mediaItem
    /**
     * A seekable, non-dynamic single-period timeline of durationUs, reported as soon as the source
     * is prepared.
     */
    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) =
        refreshSourceInfo(SinglePeriodTimeline(durationUs, true, false, false, null, mediaItem))
    override fun releaseSourceInternal() {}
    override fun maybeThrowSourceInfoRefreshError() {}
    /**
     * Each period starts with its own read state: it sends the format again and reads samples from
     * its seek position.
     */
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod = Period()
    override fun releasePeriod(mediaPeriod: MediaPeriod) {}

    private inner class Period : MediaPeriod, SampleStream {
        private var formatRead = false
        private var nextUs = 0L

        override fun prepare(callback: MediaPeriod.Callback, positionUs: Long) = callback.onPrepared(this)
        override fun maybeThrowPrepareError() {}
        override fun getTrackGroups() = TrackGroupArray(TrackGroup(format))
        override fun selectTracks(
            selections: Array<ExoTrackSelection>, mayRetainStreamFlags: BooleanArray,
            streams: Array<SampleStream>, streamResetFlags: BooleanArray, positionUs: Long
        ): Long {
            // Stream 0 is this period when the track is selected, else none; the reset flag and
            // the seek put the read position at positionUs.
            @Suppress("UNCHECKED_CAST")
            (streams as Array<SampleStream?>)[0] = if ((selections as Array<ExoTrackSelection?>)[0] != null) this else null
            streamResetFlags[0] = true
            return seekToUs(positionUs)
        }
        override fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {}
        override fun readDiscontinuity() = C.TIME_UNSET
        /**
         * Rounds down to a 100 ms sample, e.g. 1,050,000 µs starts reading at 1,000,000, while the
         * reported position stays unchanged.
         */
        override fun seekToUs(positionUs: Long): Long = positionUs.also { nextUs = it / 100_000 * 100_000 }
        override fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters) = positionUs
        /**
         * Reports everything as loaded, so the player never waits on loading; readiness comes only
         * from isReady.
         */
        override fun getBufferedPositionUs() = C.TIME_END_OF_SOURCE
        override fun getNextLoadPositionUs() = C.TIME_END_OF_SOURCE
        override fun continueLoading(positionUs: Long) = false
        override fun isLoading() = false
        override fun reevaluateBuffer(positionUs: Long) {}

        /**
         * Ready at the end of the stream or while the next sample is within availableUs; e.g. with
         * 2,000,000 available, a next sample at 2,100,000 is not ready.
         */
        override fun isReady() = nextUs >= durationUs || nextUs <= availableUs
        override fun maybeThrowError() {}
        override fun skipData(positionUs: Long) = 0
        override fun readData(formatHolder: FormatHolder, buffer: DecoderInputBuffer, readFlags: Int): Int {
            // The format goes out first, and again whenever the caller requires it.
            if (!formatRead || readFlags and SampleStream.FLAG_REQUIRE_FORMAT != 0) {
                formatHolder.format = format
                formatRead = true
                return C.RESULT_FORMAT_READ
            }
            if (nextUs >= durationUs) {
                // End of stream still returns a flagged buffer, so the renderer can mark itself
                // ended.
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM)
            } else if (nextUs > availableUs) {
                return C.RESULT_NOTHING_READ
            } else {
                buffer.setFlags(C.BUFFER_FLAG_KEY_FRAME)
                buffer.timeUs = nextUs
                // A peek leaves the position, so the same sample is read again.
                if (readFlags and SampleStream.FLAG_PEEK == 0) nextUs += 100_000
            }
            return C.RESULT_BUFFER_READ
        }
    }
}

/** Reports the input format as a video renderer does and consumes samples as the playhead reaches them. */
class FakeVideoRenderer(handler: Handler, listener: VideoRendererEventListener) : BaseRenderer(C.TRACK_TYPE_VIDEO) {
    private val events = VideoRendererEventListener.EventDispatcher(handler, listener)
    private val formatHolder = FormatHolder()
    private val buffer = DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DISABLED)
    private var hasFormat = false
    /**
     * Timestamp of the sample read but not yet due; null means the next pass reads a new one.
     */
    private var pendingUs: Long? = null
    private var ended = false

    override fun getName() = "FakeVideoRenderer"
    override fun supportsFormat(format: Format) = RendererCapabilities.create(C.FORMAT_HANDLED)
    /**
     * After a seek, the held sample and the end flag belong to the old position, so both are
     * dropped.
     */
    override fun onPositionReset(positionUs: Long, joining: Boolean) {
        pendingUs = null
        ended = false
    }
    /**
     * A held sample counts as ready even if the source has nothing more to read yet.
     */
    override fun isReady() = hasFormat && (pendingUs != null || isSourceReady())
    override fun isEnded() = ended

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        // Reads samples until one lies ahead of the playhead, which it holds; with no held sample
        // the loop reads at once.
        while (!ended && (pendingUs ?: Long.MIN_VALUE) <= positionUs) {
            pendingUs = null
            buffer.clear()
            when (readSource(formatHolder, buffer, 0)) {
                C.RESULT_FORMAT_READ -> {
                    hasFormat = true
                    // Reporting the format through the listener is what sets the player's
                    // videoFormat.
                    events.inputFormatChanged(formatHolder.format!!, null)
                }
                // An end-of-stream buffer ends the renderer; otherwise its timestamp is held until
                // the playhead reaches it. When nothing is readable, render returns with no held
                // sample, so isReady then rests on the source alone.
                C.RESULT_BUFFER_READ -> if (buffer.isEndOfStream) ended = true else pendingUs = buffer.timeUs
                else -> return
            }
        }
    }
}
