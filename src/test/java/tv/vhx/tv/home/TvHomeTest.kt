/*
 * Runs the TV home under the television qualifier against ApiServer. Tests edit the site JSON the
 * server serves before launching, to pick each case. Robolectric does not draw, so settle
 * repeatedly advances the main looper and forces Compose measure and layout; this lets lazy rows
 * compose their items and lets focus move. Elements are found by semantics test tags or texts and
 * clicked through their OnClick actions. A recording integration is added to the shared
 * AnalyticsClient in setUp and removed in tearDown; it captures analytics events, which tests
 * compare as ordered value lists. Screens opened from home are built from the intent home started,
 * and each becomes the new activity.
 */
package tv.vhx.tv.home

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRowPresenter.SelectItemViewHolderTask
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.ClosedWindows
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.home.HomeActivity
import tv.vhx.composeOnThisTestsChoreographer
import tv.vhx.composeRoot
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.tv.home.search.TvSearchFragment

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvHomeTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /**
     * Filled in event order. Each map keeps the recording integration's insertion order, so
     * lastEvent can compare its values positionally.
     */
    private val events = mutableListOf<Map<String, Any?>>()
    private val integration = recordingIntegration { events += it }
    /**
     * A getter, so every access calls server.site() again; edits made before launch change what
     * the app loads.
     */
    private val site get() = server.site()
    /**
     * Set by launch and openFromHome. Any helper that reads the screen needs one of them first, or
     * lateinit throws.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        composeOnThisTestsChoreographer()
        // Stores a user id before any activity reads the preferences.
        VHXApplication.preferences.userId = "ada"
        // The integrations list is shared across tests, so tearDown removes this one; otherwise
        // later tests would keep filling this list.
        AnalyticsClient.integrations += integration
    }

    @After
    fun tearDown() {
        AnalyticsClient.integrations -= integration
        // Runs any main-looper work still queued once the integration is gone.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (and Compose's layout, which Robolectric does not draw) until [done], or [ms]. */
    private fun settle(ms: Long = 10_000, done: () -> Boolean = { true }): Boolean {
        // The deadline is wall-clock time; each pass advances the looper 100 ms and sleeps 20 ms
        // of real time. With the default done, settle() makes exactly one pass and returns true.
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // composeRoot may be null when the current screen has no Compose content; layout is
            // then skipped.
            activity.window.decorView.composeRoot()?.measureAndLayoutForTest()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            // The real sleep gives background threads, such as network responses, time to deliver.
            Thread.sleep(20)
        }
    }

    private fun launch(): Activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { activity = it }

    /**
     * true once every text is on screen; false after the 10 s default.
     */
    private fun shows(vararg texts: String) = settle { activity.screenText().containsAll(texts.toList()) }

    private fun nodes(): List<SemanticsNode> {
        // Pre-order flattening of the unmerged tree, including the root.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return activity.window.decorView.composeRoot()!!.semanticsOwner.unmergedRootSemanticsNode.all()
    }

    private fun SemanticsNode.tag() = config.getOrNull(SemanticsProperties.TestTag)

    private fun tagged(tag: String) = nodes().first { it.tag() == tag }

    /**
     * Unlike all, this leaves out the node itself.
     */
    private fun SemanticsNode.descendants(): List<SemanticsNode> = children + children.flatMap { it.descendants() }

    /**
     * null when nothing is focused or the focused node has no tag.
     */
    private fun focusedTag() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }?.tag()

    /** Clicks the clickable element that shows [text], as choosing it would. */
    private fun click(text: String) {
        // Texts in the unmerged tree often sit on a child of the clickable node, so descendants
        // are searched too. first throws when nothing matches.
        val node = nodes().first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(node) + node.descendants()).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        }
        // Invokes the action directly, without a touch event.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun openHome() {
        launch()
        // The failure message lists the screen texts.
        assertTrue(activity.screenText().toString(), shows("Home", "Kids"))
        click("Home")
        // Waits until the first featured card has been composed.
        assertTrue(settle { nodes().any { it.tag() == "featured_row_item_0" } })
    }

    @Test
    fun choosingAHubOpensItsRowsWithLockedAndProgressCards() {
        openHome()
        assertTrue(activity.screenText().containsAll(listOf("Featured", "Shorts")))
        fun locked(tag: String) = tagged(tag).descendants().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Locked") }
        assertTrue(settle { nodes().any { it.tag() == "row_item_1_1" } && nodes().any { it.tag() == "featured_row_item_1" } })
        assertTrue(locked("featured_row_item_1")) // a rental that has expired
        assertFalse(locked("featured_row_item_0")) // the purchased series
        // firstNotNullOf throws when no descendant carries progress information.
        val progress = tagged("row_item_1_1").descendants().firstNotNullOf { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) }
        assertEquals(0.5f, progress.current) // Pilot, 1350 s of 2700
    }

    @Test
    fun aSingleHubGoesStraightToItsRows() {
        // Removing the second hub leaves one, so no hub choice should be shown.
        site.getAsJsonArray("hubs").remove(1)
        launch()
        assertTrue(activity.screenText().toString(), shows("Featured", "Shorts"))
        assertFalse("Kids" in activity.screenText())
    }

    @Test
    fun aServerErrorShowsTheErrorScreenAndRetryLoadsAgain() {
        site.addProperty("id", "down") // the server fails every request of the site (500)
        launch()
        assertTrue(shows("Content failed to load.", "Retry"))
        // With the id set back to a number, requests succeed again, so Retry must reload rather
        // than keep showing the error.
        site.addProperty("id", 1)
        click("Retry")
        assertTrue(activity.screenText().toString(), shows("Home", "Kids"))

        site.addProperty("access_restricted", true) // the service refuses this viewer (403)
        // A fresh launch picks up the restriction flag just set on the site.
        launch()
        assertTrue(activity.screenText().toString(), shows("Access restricted"))
    }

    @Test
    fun theFeaturedRowMovesOnByItselfAndStopsAfterAKeyPress() {
        openHome()
        // The first featured card holds focus when home opens.
        assertEquals("featured_row_item_0", focusedTag())
        assertTrue(settle { focusedTag() == "featured_row_item_1" }) // about 5 s
        // A full press, down then up, as a remote sends it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        // The key moves focus one card on.
        assertTrue(settle { focusedTag() == "featured_row_item_2" })
        assertFalse(settle(6_000) { focusedTag() != "featured_row_item_2" }) // it would wrap to the first after 5 s
    }

    /** The screen the home's [button] opens. */
    private fun openFromHome(button: String): FragmentActivity {
        openHome()
        click(button)
        settle()
        // The class name in the intent that home started picks which activity to build.
        val screen = Class.forName(shadowOf(activity).nextStartedActivity.component!!.className)
        // asSubclass throws ClassCastException when the started screen is not a FragmentActivity.
        return Robolectric.buildActivity(screen.asSubclass(FragmentActivity::class.java)).setup().get().also { activity = it }
    }

    /** The last event's name, screen, video, row, column, section and the section's row. */
    private fun lastEvent() = events.last().values.toList()

    @Test
    fun focusOnALibraryCardSendsItsRowAndColumn() {
        val library = openFromHome("Library")
        // single() requires the library screen to hold exactly one fragment.
        val rows = library.supportFragmentManager.fragments.single() as RowsSupportFragment
        assertTrue(settle { rows.adapter.size() == 1 })
        // Selects row index 0 and, inside it, item index 1, without any key presses.
        rows.setSelectedPosition(0, false, SelectItemViewHolderTask(1))
        assertTrue(settle { events.isNotEmpty() && events.last()["videoId"] == 201L })
        // Positions are one-based: row index 0 is reported as row 1 and item index 1 as column 2.
        assertEquals(listOf("content_focus_in", Screen.LIBRARY, 201L, 1, 2, "My List", 1), lastEvent())
    }

    @Test
    fun focusOnASearchCardSendsItsRowAndColumnAndFocusOffACardSendsFocusOut() {
        val search = openFromHome("Search").supportFragmentManager.fragments.single() as TvSearchFragment
        search.setSearchQuery("Harbor", true)
        assertTrue(settle { search.resultsAdapter.size() == 2 })
        // Row index 1 is the Collections results row; its first card, item index 0, is sent as
        // column 1, with the section's row position 2.
        search.rowsSupportFragment.setSelectedPosition(1, false, SelectItemViewHolderTask(0))
        assertTrue(settle { events.lastOrNull()?.get("videoId") == 20L })
        assertEquals(listOf("content_focus_in", Screen.SEARCH, 20L, 1, 1, "Collections", 2), lastEvent())

        search.setSearchQuery("Pilot", true) // no collection found: row 1 holds no card
        assertTrue(settle { search.resultsAdapter.size() == 2 && events.lastOrNull()?.get("videoId") == 101L })
        // Selecting the row with no item task lands on no card, so the focus-out event carries
        // only its name and screen.
        search.rowsSupportFragment.setSelectedPosition(1, false)
        assertTrue(settle { events.last()["name"] == "content_focus_out" })
        assertEquals(listOf("content_focus_out", Screen.SEARCH, null, null, null, null, null), lastEvent())
    }
}
