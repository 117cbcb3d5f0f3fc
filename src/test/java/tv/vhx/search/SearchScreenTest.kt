/*
 * Opens the search screen from home by clicking Search, then builds SearchActivity from the intent
 * home started. Queries are typed and submitted through the text field's Compose semantics actions
 * rather than key events. Each submission then polls until the expected text appears. The
 * ApiServer rule answers the queries, and stopping it makes the next query fail.
 */
package tv.vhx.search

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import com.valrebex.player.ott.models.Item
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.ClosedWindows
import tv.vhx.clickText
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.composeOnThisTestsChoreographer
import tv.vhx.composeRoot
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.ui.compose.consent.click
import tv.vhx.ui.item.ItemContext

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /**
     * Depth-first search for the first node that accepts SetText; returns null when the subtree
     * has none.
     */
    private fun SemanticsNode.textField(): SemanticsNode? =
        if (SemanticsActions.SetText in config) this else children.firstNotNullOfOrNull { it.textField() }

    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private val search by lazy {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Search")
        Robolectric.buildActivity(SearchActivity::class.java, app.nextStartedActivity).setup().get()
    }

    /**
     * The !! fails the test when the window has no Compose root or no text field.
     */
    private fun field() = search.window.decorView.composeRoot()!!.semanticsOwner.unmergedRootSemanticsNode.textField()!!

    /** Types [text] and presses search, then waits until the screen shows [until]. */
    private fun submit(text: String, until: String) {
        // The text has to be set before the IME action, which submits whatever the field holds.
        field().config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        field().config[SemanticsActions.OnImeAction].action!!()
        // The timeout message shows what was on screen instead of the awaited text.
        runUntil(timedOut = { "no $until in ${search.screenText()}" }) { until in search.screenText() }
        idleFor()
    }

    @Before
    fun compose() = composeOnThisTestsChoreographer()

    @Test
    fun aQueryListsWhatTheServiceFindsAndATapOpensItsDetails() {
        // Removes only the first "Search" entry from the screen's texts.
        val shown = { search.screenText() - "Search" }
        assertEquals(listOf("Search for videos, series and collections."), shown())

        submit("harbor", until = "Harbor (trailer)")
        // The heading quotes the query, followed by the results in the order shown.
        assertEquals(listOf("Results for “harbor”", "Harbor", "Harbor (trailer)", "Harbor"), shown())
        search.window.decorView.composeRoot()!!.click("Harbor (trailer)")
        val details = app.nextStartedActivity
        assertEquals(ItemDetailsActivity::class.java.name, details.component!!.className)
        // The extra's item id identifies which result was tapped.
        assertEquals(202L, (details.getSerializableExtra("item_context") as ItemContext<Item>).item.id)

        // After the field is cleared, the only entry left is the earlier query.
        field().config[SemanticsActions.SetText].action!!(AnnotatedString(""))
        idleFor()
        assertEquals(listOf("harbor"), shown())
    }

    @Test
    fun aQueryThatFindsNothingOrFailsSaysSo() {
        submit("zebra", until = "Nothing found.")
        // With the server stopped, the next query's request fails and the screen must show the
        // connection message.
        server.stop()
        submit("harbor", until = "Please check your connection and try again.")
    }
}
