package tv.vhx.video.player

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import tv.vhx.ClosedWindows
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.home.HomeActivity
import tv.vhx.composeOnThisTestsChoreographer
import tv.vhx.composeRoots
import tv.vhx.idleFor
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.texts
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.ui.item.ItemContext

/** The phone player's seek bar, cut into the video's chapters (starts 0, 0.3 and 0.7 of it). */
@RunWith(RobolectricTestRunner::class)
class PhonePlayerTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /** Frames come as the clock moves, so the tooltip's animations end. */
    @Before
    fun framesWithTheClock() {
        ShadowChoreographer.setPaused(true)
        composeOnThisTestsChoreographer()
    }

    /** Every window's Compose roots: the screen's and the tooltip popup's. */
    @Suppress("UNCHECKED_CAST")
    private fun composeRoots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.flatMap { it.composeRoots() }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    private fun texts() = composeRoots().flatMap { it.texts() }

    @Test
    fun draggedThumbNamesTheChapterItIsIn() {
        // Created only: a started home shows the consent banner, whose window would take the touches' focus.
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        TvPlaybackActivity.start(home, ItemContext(VimeoOTTApiClient.SiteApiClient().video(101).get().blockingGet()))
        val activity = Robolectric.buildActivity(TvPlaybackActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idleFor(200)
        assertTrue("Pilot" in activity.screenText())
        val root = activity.window.decorView.composeRoots().single()
        val slider = root.semanticsOwner.unmergedRootSemanticsNode.all().single { SemanticsProperties.ProgressBarRangeInfo in it.config }.boundsInWindow
        fun touch(action: Int, x: Float) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, slider.center.y, 0))
            idleFor(200)
        }
        touch(MotionEvent.ACTION_DOWN, slider.left + 20)
        touch(MotionEvent.ACTION_MOVE, slider.left + 1) // left of the track: value 0, exactly the first chapter's start
        assertTrue(texts().toString(), "Cold open" in texts())
        touch(MotionEvent.ACTION_UP, slider.left + 1)
    }
}
