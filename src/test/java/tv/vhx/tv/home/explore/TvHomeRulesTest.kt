/*
 * Checks TV home rules in isolation, on real Compose layout where it matters. row lays out a
 * LazyRow whose items each fill the row, so only one item can be centered. It then reads the
 * centered-item and neighbour helpers from the row's LazyListState. AutoCycleState is fed
 * hand-made focus states and Compose key events that wrap platform ones. Hub presentation is
 * checked on ContentHubUiState values. The grid position math is checked by recording the event
 * that the selection listener sends through the shared analytics client.
 */
package tv.vhx.tv.home.explore

import android.os.Looper
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_TAB
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.dp
import androidx.leanback.widget.ArrayObjectAdapter
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.ClosedWindows
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.video.Video
import tv.vhx.composeRoot
import tv.vhx.tv.AnalyticsOnItemViewSelectedListener
import tv.vhx.tv.home.explore.ContentHubNavType.Splash
import tv.vhx.tv.home.explore.ContentHubNavType.TopBar
import tv.vhx.tv.home.explore.ui.AutoCycleState
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.ui.item.ItemContext

@RunWith(RobolectricTestRunner::class)
class TvHomeRulesTest {

    @get:Rule
    val windows = ClosedWindows()

    /** A laid-out row of [count] items as wide as the row (300 px), scrolled to [index]. */
    private fun row(count: Int, index: Int = 0): LazyListState {
        // Created outside composition and handed to LazyRow, so the test keeps a handle on the
        // same state.
        val state = LazyListState()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            LazyRow(Modifier.width(300.dp), state) { items(count) { Box(Modifier.size(300.dp)) } }
        }
        // The scroll request takes effect only at the next layout, hence the idle and the forced
        // measure and layout before the state is returned.
        state.requestScrollToItem(index)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<ViewGroup>(android.R.id.content)!!.composeRoot()!!.measureAndLayoutForTest()
        return state
    }

    /**
     * hasFocus mirrors isFocused, and the state is never captured.
     */
    private fun focus(focused: Boolean) = object : FocusState {
        override val isFocused = focused
        override val hasFocus = focused
        override val isCaptured = false
    }

    /**
     * Wraps a platform key event in a Compose KeyEvent; the action defaults to ACTION_DOWN.
     */
    private fun key(code: Int, action: Int = ACTION_DOWN) = KeyEvent(android.view.KeyEvent(action, code))

    @Test
    fun centeredItemAndItsNeighbours() {
        val empty = row(0)
        // An empty row has no centered item (-1) and no neighbours.
        assertEquals(-1, empty.layoutInfo.centeredItemIndex())
        assertFalse(empty.hasNext() || empty.hasPrevious())
        val first = row(5)
        assertEquals(0, first.layoutInfo.centeredItemIndex())
        assertTrue(first.hasNext() && !first.hasPrevious())
        val last = row(5, 4)
        assertEquals(4, last.layoutInfo.centeredItemIndex())
        assertTrue(!last.hasNext() && last.hasPrevious())
    }

    @Test
    fun autoCycleStopsOnlyAfterFocusLeftOrTheUserMovedAlong() {
        // Not enabled, or a single-item row with nothing to cycle to, means no auto-scroll.
        assertFalse(AutoCycleState(false, row(5), emptyList()).shouldAutoScroll)
        assertFalse(AutoCycleState(true, row(1), emptyList()).shouldAutoScroll)

        val focusRule = AutoCycleState(true, row(5), emptyList())
        focusRule.onRowFocusChanged(focus(false)) // never focused yet: keeps cycling
        assertTrue(focusRule.shouldAutoScroll)
        focusRule.onRowFocusChanged(focus(true))
        focusRule.onRowFocusChanged(focus(false))
        // Focus gained and then lost cancels cycling.
        assertTrue(focusRule.canceledByLostFocus && !focusRule.shouldAutoScroll)

        val atFirst = AutoCycleState(true, row(5), emptyList())
        // Left at the first item has nothing before it, and a right key-up is not a press, so
        // neither is consumed and cycling goes on.
        listOf(key(KEYCODE_DPAD_LEFT), key(KEYCODE_DPAD_RIGHT, ACTION_UP)).forEach { assertFalse(atFirst.onKeyEvent(it)) }
        assertTrue(atFirst.shouldAutoScroll)
        // A right key-down at the first item moves along, which counts as user interaction.
        atFirst.onKeyEvent(key(KEYCODE_DPAD_RIGHT))
        assertTrue(atFirst.canceledByUserInteraction)

        val atLast = AutoCycleState(true, row(5, 4), emptyList())
        // Right at the last item has nothing after it, and TAB is not a direction, so cycling
        // continues.
        atLast.onKeyEvent(key(KEYCODE_DPAD_RIGHT))
        atLast.onKeyEvent(key(KEYCODE_TAB))
        assertTrue(atLast.shouldAutoScroll)
        // Left at the last item moves back and stops cycling.
        atLast.onKeyEvent(key(KEYCODE_DPAD_LEFT))
        assertFalse(atLast.shouldAutoScroll)
    }

    @Test
    fun hubsShowAsTabsOrMenuAndReserveASecondBar() {
        val hubs = listOf(ContentHub(1, "Home", true, null), ContentHub(2, "Kids", false, null))
        // Builds a Content state with the first hub of the list selected.
        fun content(navType: ContentHubNavType, list: List<ContentHub> = hubs) = ContentHubUiState.Content(list[0], navType, list, emptyFlow())
        assertTrue(content(TopBar).shouldShowHubsAsTabs() && !content(TopBar).shouldShowHubsAsMenu())
        assertTrue(content(Splash).shouldShowHubsAsMenu() && !content(Splash).shouldShowHubsAsTabs())
        // With a single hub, neither tabs nor a menu are shown.
        assertFalse(content(TopBar, hubs.take(1)).shouldShowHubsAsTabs() || content(Splash, hubs.take(1)).shouldShowHubsAsMenu())
        assertFalse(ContentHubUiState.Loading.shouldShowHubsAsTabs() || ContentHubUiState.Error(Exception()).shouldShowHubsAsMenu())
        // The 48 passed in comes back doubled, as 96, only for Splash with two hubs; Splash with
        // one hub and Loading both return 48.
        assertEquals(listOf(96, 48, 48), listOf(content(Splash), content(Splash, hubs.take(1)), ContentHubUiState.Loading).map { it.getTopPaddingForHubs(48) })
        // contentKey is "loading" while loading and the selected hub's id, here 2L, for content,
        // so changing hub changes the key.
        assertEquals(listOf("loading", 2L), listOf(ContentHubUiState.Loading.contentKey, content(TopBar).copy(selectedHub = hubs[1]).contentKey))
    }

    @Test
    fun gridPositionsSplitByColumnsAndNeedColumns() {
        // Zero columns is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            AnalyticsOnItemViewSelectedListener.forGridItems(Screen.LIBRARY, 0, { null }) { null }
        }
        val cards = ArrayObjectAdapter(CardPresenter.getInstance())
        // Ten cards with ids 1 to 10, so cards[9] is the tenth card, id 10.
        cards.addAll(0, (1L..10L).map { CardItem.Item(ItemContext(Video(it, "Video $it"))) })
        val events = mutableListOf<Map<String, Any?>>()
        val integration = tv.vhx.tv.home.recordingIntegration { events += it }
        // Added just for the one selection, so that events holds a single entry.
        AnalyticsClient.integrations += integration
        // The section lambda names the section "Grid", which is reported with row position 1.
        AnalyticsOnItemViewSelectedListener.forGridItems(Screen.LIBRARY, 4, { cards }) { "Grid" }.onItemSelected(null, cards[9], null, null)
        AnalyticsClient.integrations -= integration
        // The tenth card of four columns: third row, second column (one-based).
        assertEquals(listOf(10L, 3, 2, "Grid", 1), listOf("videoId", "row", "column", "section", "rowPositionOfSection").map { events.single()[it] })
    }
}
