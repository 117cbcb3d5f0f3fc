/*
 * Exercises TvPlaybackActivity end to end against ApiServer's streams. open fetches a video and,
 * optionally, a parent collection through the site API client, starts the player as item details
 * would, and builds the activity from the started intent. Remote keys go straight to the glue's
 * onKey as a down and an up event, and actions go through onActionClicked. runUntil polls player
 * state because playback advances on its own threads. Every controller opened is kept so
 * closePlayers can tear down those still alive. Analytics are checked in two places: events
 * recorded by the analytics Collector, and the events the server received at POST /events.
 */
package tv.vhx.tv.player

import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_MEDIA_NEXT
import android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
import android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS
import android.view.KeyEvent.KEYCODE_MEDIA_STOP
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackTransportRowPresenter
import com.google.android.exoplayer2.PlaybackException
import com.npaw.analytics.Collector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import tv.vhx.ClosedWindows
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.server.collectorEvents
import tv.vhx.server.objects
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext
import tv.vhx.video.playback.preferences.PlaybackSpeed

/** The TV player as item details opens it, against the stand-in server's generated streams. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvPlaybackTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /**
     * blockingGet holds the test thread until each response arrives.
     */
    private val site = VimeoOTTApiClient.SiteApiClient()

    /** Starts the app, then the player as the details screen's Play does, until it plays. */
    private fun open(videoId: Long, parentId: Long? = 11, signedIn: Boolean = true): ActivityController<TvPlaybackActivity> {
        // signedIn = false only skips storing a user id.
        if (signedIn) VHXApplication.preferences.userId = "ada"
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // parentId = null opens the video with no parent collection.
        val parent = parentId?.let { ContextParent.from(site.collection(it).get().blockingGet()) }
        TvPlaybackActivity.start(home, ItemContext(site.video(videoId).get().blockingGet(), parent))
        // The controller is kept for teardown in closePlayers.
        return Robolectric.buildActivity(TvPlaybackActivity::class.java, shadowOf(home).nextStartedActivity).setup().also { opened += it }
    }

    private val opened = mutableListOf<ActivityController<TvPlaybackActivity>>()

    /** Players left playing would go on posting to the main looper of the next tests. */
    @After
    fun closePlayers() = opened.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * single() requires exactly one playback fragment.
     */
    private val TvPlaybackActivity.fragment get() = supportFragmentManager.fragments.filterIsInstance<TvPlaybackFragment>().single()
    private val TvPlaybackActivity.glue get() = fragment.glue
    private val TvPlaybackActivity.player get() = glue.tvPlayerAdapter

    /**
     * Waits until playback has really moved past 500 ms, not just until it has been prepared.
     */
    private fun TvPlaybackActivity.playing() = runUntil { player.isPrepared && player.isPlaying && player.currentPosition > 500 }

    /** A remote's key, as the playback fragment hands it to its glue. */
    private fun TvPlaybackActivity.press(vararg codes: Int) = codes.forEach { code ->
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { glue.onKey(fragment.requireView(), code, KeyEvent(it, code)) }
    }

    /**
     * The tests rely on this order: index 0 is subtitles and index 1 is audio tracks.
     */
    private fun TvPlaybackActivity.secondaryActions(): List<Action> =
        (glue.controlsRow.secondaryActionsAdapter as ArrayObjectAdapter).let { a -> (0 until a.size()).map { a.get(it) as Action } }

    @Test
    fun playsPausesAndPlaysAgain() {
        // Empties the recorded events so only this test's view is checked.
        Collector.clear()
        val controller = open(101)
        val activity = controller.get()
        activity.playing()
        assertTrue(activity.screenText().containsAll(listOf("Pilot", "45:00")))
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        idleFor(1000)
        val pausedAt = activity.player.currentPosition
        // Over two more seconds, a paused player must not move.
        idleFor(2000)
        assertFalse(activity.player.isPlaying)
        assertEquals(pausedAt, activity.player.currentPosition)
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        // Playing again has to move at least one second beyond the paused position.
        runUntil { activity.player.currentPosition > pausedAt + 1000 }
        activity.press(KEYCODE_MEDIA_STOP)
        // Destroying the controller ends the view, so stop is the last event.
        controller.pause().stop().destroy()
        // The video-analytics adapter on the app's player reports the view with the real player's info.
        val view = Collector.events.filter { it.source != "app" }
        assertEquals(listOf("start", "join"), view.take(2).map { it.name })
        assertTrue(view.map { it.name }.containsAll(listOf("pause", "resume")))
        assertEquals("stop", view.last().name)
        // The join event names the HLS playlist of video 101 as its resource.
        assertTrue(view[1].params["resource"]!!.endsWith("/hls/101.m3u8"))
    }

    @Test
    fun videoEventsReachTheCollectorAndWaitInTheCacheWhileItIsDown() {
        val activity = open(101).get()
        activity.playing()
        val names = { server.collectorEvents.map { it["name"].asString } }
        runUntil { "first_play" in names() }
        // Held in taken so the same list can be put back; server.data is locked because server
        // threads use it too.
        val taken = synchronized(server.data) { server.data.remove("collector_events") } // every send fails
        val posts = { server.requests.count { it == "POST /events" } }
        // Counts the posts made before the outage, so the wait below sees a new attempt.
        val failed = posts()
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        // The screen showed 45:00, or 2,700,000 ms, so this seek leaves five seconds to play.
        activity.player.seekTo(2_695_000)
        runUntil { posts() > failed }
        // Once the events key is back, events cached during the outage can be delivered; that is
        // why pause and seek appear in the final set.
        synchronized(server.data) { server.data.add("collector_events", taken) }
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        runUntil { "ended" in names() }
        assertEquals(setOf("first_play", "play", "pause", "seek", "timeupdate", "ended"), names().toSet())
        // Every event must belong to video 101.
        assertTrue(server.collectorEvents.all { it["itemId"].asLong == 101L })
    }

    @Test
    fun fastForwardTwiceQuicklyGoesFurtherThenRewind() {
        val activity = open(101).get()
        activity.playing()
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        // Hides the controls overlay at once, without animation.
        activity.fragment.hideControlsOverlay(false)
        val start = activity.player.currentPosition
        activity.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        assertEquals(start + 30_000, activity.player.currentPosition) // 10 s, then 20 s
        // The fast-forward marker shows while seeking ahead.
        assertTrue("»" in activity.screenText())
        idleFor(2000)
        activity.press(KEYCODE_DPAD_LEFT)
        assertEquals(start + 20_000, activity.player.currentPosition) // back to 10 s after a pause
    }

    @Test
    fun speedActionGoesToTheNextSpeedAndKeepsIt() {
        val activity = open(101).get()
        activity.playing()
        // The only MultiAction in the row is the speed action.
        val speed = activity.secondaryActions().filterIsInstance<PlaybackControlsRow.MultiAction>().single()
        activity.glue.onActionClicked(speed)
        // One click from the default speed gives 1.25, which is also stored as the preferred
        // speed.
        assertEquals(1.25f, activity.player.player.playbackParameters.speed)
        assertEquals(PlaybackSpeed.Faster, VHXApplication.preferences.playbackSpeed)
        assertEquals("1.25x", speed.label1)
    }

    @Test
    fun audioTrackPickedInThePicker() {
        val activity = open(101).get()
        activity.playing()
        fun picker(): TvAudioTrackPickerFragment? {
            shadowOf(Looper.getMainLooper()).idle()
            return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager) as? TvAudioTrackPickerFragment
        }
        activity.glue.onActionClicked(activity.secondaryActions()[1]) // after subtitles
        // No track is checked when the picker first opens.
        assertEquals(listOf("English" to false, "Español" to false), picker()!!.actions.map { it.title.toString() to it.isChecked })
        // Picking a track closes the picker, so the next lookup finds none.
        picker()!!.onGuidedActionClicked(picker()!!.actions[1])
        assertEquals(null, picker())
        assertEquals("Español", activity.player.lastAudioTrackSelected?.label)
        // The player comes back from where it was, playing the Spanish track: here no AAC decoder can
        // be had, so the run stops as the first Spanish segment reaches its decoder.
        runUntil { activity.player.player.playerError != null }
        assertEquals(PlaybackException.ERROR_CODE_DECODER_INIT_FAILED, activity.player.player.playerError!!.errorCode)
        assertEquals("Español", activity.player.selectedAudioTrack?.label)
        assertTrue("Content failed to load." in activity.screenText())
        activity.glue.onActionClicked(activity.secondaryActions()[1])
        // Reopened, the picker shows the second track checked.
        assertEquals(listOf(false, true), picker()!!.actions.map { it.isChecked })
    }

    @Test
    fun subtitlesActionShowsTheSubtitles() {
        val activity = open(101).get()
        activity.playing()
        activity.glue.onActionClicked(activity.secondaryActions()[0])
        runUntil { activity.player.player.currentCues.cues.isNotEmpty() }
        // Exactly one cue, reading "en" followed by digits.
        assertTrue(activity.player.player.currentCues.cues.single().text!!.matches(Regex("en \\d+")))
        assertEquals("English", activity.player.selectedTextTrack?.label)
    }

    @Test
    fun skipsToTheNextEpisodeAndBack() {
        val activity = open(101).get()
        activity.playing()
        // Waits until a next episode is known before pressing NEXT.
        runUntil { activity.fragment.hasNextMedia() }
        activity.press(KEYCODE_MEDIA_NEXT)
        runUntil { activity.player.playbackInfo?.videoId == 102L && activity.player.isPlaying }
        assertTrue("The Crossing" in activity.screenText())
        activity.press(KEYCODE_MEDIA_PREVIOUS)
        runUntil { activity.player.playbackInfo?.videoId == 101L }
    }

    @Test
    fun stopsAndPlaysAgainFromTheSavedPosition() {
        val controller = open(101)
        val activity = controller.get()
        activity.playing()
        activity.player.seekTo(120_000)
        // Pausing and stopping, then starting and resuming, must pick up again at 120 s; the
        // position in ms is divided by 1000.
        controller.pause().stop()
        controller.start().resume()
        activity.playing()
        assertEquals(120, activity.player.currentPosition / 1000)
        activity.press(KEYCODE_MEDIA_STOP)
        // STOP finishes the activity.
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        // After destroy, the server holds a play state for video 101 at 120 s, and a new player
        // resumes from there.
        assertEquals(120, server.customer("ada")
            .getAsJsonArray("play_states").objects().single { it["video_id"].asLong == 101L }["timecode"].asLong)
        val again = open(101).get()
        again.playing()
        assertEquals(120, again.player.currentPosition / 1000)
    }

    @Test
    fun liveShowsItsBadgeAndHowFarBehindLive() {
        // A live video, opened with no parent collection.
        val activity = open(301, parentId = null).get()
        activity.playing()
        assertTrue("LIVE" in activity.screenText())
        activity.fragment.hideControlsOverlay(false)
        activity.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT)
        idleFor(1000)
        // The regex accepts -0:10 through -0:39, so the player must be 10 to 39 seconds behind
        // live.
        assertTrue(activity.screenText().toString(), activity.screenText().any { it.matches(Regex("-0:[1-3]\\d")) })
        activity.press(KEYCODE_MEDIA_NEXT) // back to the live edge
        idleFor(1000)
        assertTrue("LIVE" in activity.screenText())
        // Live has no speed action: setting a speed leaves the row as it is.
        activity.glue.setPlaybackSpeed(1.5f)
        // The live secondary row stays empty.
        assertTrue(activity.secondaryActions().isEmpty())
    }

    @Test
    fun deliveryErrorReachesTheListener() {
        // Opened without a stored user id, delivery fails before any stream is fetched.
        val activity = open(102, signedIn = false).get()
        runUntil { "Content failed to load." in activity.screenText() }
        assertFalse(server.requests.any { "/hls/" in it })
        // The failure still reaches the server as an error event for video 102.
        runUntil { server.collectorEvents.any { it["name"].asString == "error" && it["itemId"].asLong == 102L } }
    }

    @Test
    fun seekIncrementGrowsWithPausedSeeksAndResets() {
        val activity = open(101).get()
        activity.playing()
        activity.press(KEYCODE_MEDIA_PLAY_PAUSE)
        val presenter = activity.glue.playbackRowPresenter as PlaybackTransportRowPresenter
        val start = activity.player.currentPosition
        repeat(40) {
            // Forty paused seeks, each 10 s further on and 50 ms apart.
            activity.player.seekTo(start + (it + 1) * 10_000L)
            idleFor(50)
        }
        // The increment is a fraction of the 2,700,000 ms duration: quick paused seeks raise it
        // from 10 s to 30 s.
        assertEquals(30_000f / 2_700_000, presenter.defaultSeekIncrement)
        Thread.sleep(400) // the glue times the seeks by the wall clock
        idleFor(1000)
        // After a quiet spell, it drops back to 10 s of the duration.
        assertEquals(10_000f / 2_700_000, presenter.defaultSeekIncrement)
    }
}
