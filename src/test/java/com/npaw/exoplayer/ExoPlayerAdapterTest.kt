/*
 * Drives an ExoPlayerAdapter with a real player built on the fake video source and renderer, then
 * checks the event names and parameters the adapter records in Collector. Some tests play media
 * through the player with runUntil; others call the adapter's listener methods directly on an idle
 * player to reach edge cases. Collector is cleared before each test and the player released after
 * it, so each test sees only its own events.
 */
package com.npaw.exoplayer

import org.robolectric.RuntimeEnvironment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.npaw.analytics.Collector
import com.npaw.balancer.NPAWBalancer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.runUntil

@RunWith(RobolectricTestRunner::class)
class ExoPlayerAdapterTest {
    private val player = fakePlayer(RuntimeEnvironment.getApplication())
    private val adapter = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), player)

    @Before fun clear() = Collector.clear()

    @After fun release() = player.release()

    private fun names() = Collector.events.map { it.name }

    @Test
    fun aViewIsReportedWithTheRealPlayersInfo() {
        // A 4 s video with only its first 2 s readable, so playback stalls near 2 s until the rest
        // is made available.
        val source = FakeVideoSource(durationUs = 4_000_000, availableUs = 2_000_000)
        player.setMediaSource(source)
        player.prepare()
        player.play()
        runUntil { player.currentPosition >= 500 }
        player.pause()
        runUntil { true }
        player.play()
        player.seekTo(1_000)
        // The 1,900 ms bound skips the buffering state entered by the seek to 1,000 ms and waits
        // for the stall at the 2 s limit.
        runUntil { player.playbackState == Player.STATE_BUFFERING && player.currentPosition >= 1_900 }
        source.availableUs = 4_000_000
        runUntil { player.playbackState == Player.STATE_ENDED }

        assertEquals(listOf("start", "join", "pause", "resume", "seek", "buffer", "stop"), names())
        val join = Collector.events[1].params
        // Built from VIDEO: 1280x720 and an average bitrate of 2,000,000 bps shown as 2.00Mbps.
        assertEquals("1280x720@2.00Mbps", join["rendition"])
        assertEquals("avc1.64001F", join["videoCodec"])
        assertEquals("fake://video", join["resource"])
        assertTrue(Collector.events[2].params["playhead"]!!.toDouble() >= 0.5)
        // The stop playhead is the full 4,000,000 µs duration in seconds.
        assertEquals("4.0", Collector.events.last().params["playhead"])
        assertEquals("2000000", Collector.events.last().params["bitrate"])
        assertEquals("0", Collector.events.last().params["totalBytes"])
    }

    @Test
    fun aVideoThatDeclaresNoBitrateReportsTheBandwidthEstimate() {
        player.setMediaSource(FakeVideoSource(4_000_000, format = VIDEO.buildUpon().setAverageBitrate(Format.NO_VALUE).build()))
        player.prepare()
        runUntil { player.videoFormat != null }
        // 37,500 bytes in 100 ms is 300,000 bits per 0.1 s, matching the 3,000,000 bps estimate
        // passed in; the test expects getBitrate to return it because the format declares no
        // average bitrate.
        player.analyticsCollector.onBandwidthSample(100, 37_500, 3_000_000)
        assertEquals(3_000_000L, adapter.getBitrate())
    }

    @Test
    fun aPlayerErrorIsReportedOnceAndEndsTheView() {
        // The server returns 1,100 bytes of text, which the test expects the player to fail to
        // parse as a container.
        val server = localServer("not a video".repeat(100).toByteArray())
        try {
            val npaw = NPAWBalancer()
            val url = "http://127.0.0.1:${server.address.port}/video.mp4"
            player.setMediaSource(ExoPlayerBalancer(npaw).getMediaSourceFactory().createMediaSource(MediaItem.fromUri(url)))
            player.prepare()
            player.play()
            runUntil { player.playerError != null }
            runUntil { true }

            assertEquals(listOf("start", "error", "stop"), names())
            assertEquals("3003", Collector.events[1].params["errorCode"])
            assertEquals("ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED", Collector.events[1].params["errorMsg"])
            // The single request went through the balancer.
            assertEquals(listOf(url), npaw.balancer.requests)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun joinWaitsForThePlayheadToMoveWhenThePlayerWasAlreadyReady() {
        player.setMediaSource(FakeVideoSource(durationUs = 4_000_000))
        player.prepare()
        runUntil { player.playbackState == Player.STATE_READY }
        player.play()
        // Playing and pausing at once leaves the playhead at 0; the test expects no join from
        // that.
        player.pause()
        repeat(20) { runUntil { true } }
        assertEquals(listOf("start"), names())

        player.play()
        runUntil { "join" in names() }
        assertEquals(listOf("start", "join"), names())
        assertTrue(Collector.events[1].params["playhead"]!!.toDouble() > 0)
    }

    /** Started and joined on an idle player, the adapter's callbacks called as the player would. */
    private fun joined() {
        player.playWhenReady = true
        adapter.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(listOf("start", "join"), names())
    }

    @Test
    fun aBufferRightAfterAnAudioChangeIsSkippedOnce() {
        joined()
        adapter.enableLegacyBufferBehaviour(fireRelatedEvent = true)
        adapter.skipBufferDueToAudio()
        adapter.onPlaybackStateChanged(Player.STATE_BUFFERING)
        adapter.onPlaybackStateChanged(Player.STATE_READY)
        adapter.onPlaybackStateChanged(Player.STATE_BUFFERING)
        adapter.onPlaybackStateChanged(Player.STATE_READY)
        // The first buffering after skipBufferDueToAudio is expected to be reported as a
        // skipBufferDueToAudio event instead of a buffer; the second is a normal buffer.
        assertEquals(listOf("start", "join", "skipBufferDueToAudio", "buffer"), names())
    }

    @Test
    fun aMediaItemRemovalIsIgnoredOnceThenStopsTheView() {
        joined()
        // A position with no window or period uid, zero positions and no ad indices; only the
        // discontinuity reason matters here.
        val position = Player.PositionInfo(null, 0, null, null, 0, 0, 0, C.INDEX_UNSET, C.INDEX_UNSET)
        adapter.ignoreNextMediaItemRemoval = true
        adapter.onPositionDiscontinuity(position, position, Player.DISCONTINUITY_REASON_REMOVE)
        assertEquals(listOf("start", "join"), names())
        // The flag covers one removal only: the second one ends the view with stop.
        adapter.onPositionDiscontinuity(position, position, Player.DISCONTINUITY_REASON_REMOVE)
        assertEquals(listOf("start", "join", "stop"), names())
    }
}
