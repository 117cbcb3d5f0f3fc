package tv.vhx.search

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.clickText
import tv.vhx.composeOnThisTestsChoreographer
import tv.vhx.composeRoot
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.screenText

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    private fun SemanticsNode.textField(): SemanticsNode? =
        if (SemanticsActions.SetText in config) this else children.firstNotNullOfOrNull { it.textField() }

    @Before
    fun compose() = composeOnThisTestsChoreographer()

    @Test
    fun searchSwitchesBetweenEmptyResultsAndSuggestions() {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Search")
        val search = Robolectric.buildActivity(SearchActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val field = { search.window.decorView.composeRoot()!!.semanticsOwner.unmergedRootSemanticsNode.textField()!! }
        val shown = { search.screenText().filter { it.startsWith("Results") || it.startsWith("Search for") || it == "drama" } }
        assertEquals(listOf("Search for videos, series and collections."), shown())

        field().config[SemanticsActions.SetText].action!!(AnnotatedString("drama"))
        field().config[SemanticsActions.OnImeAction].action!!()
        idleFor()
        assertEquals(listOf("Results for “drama”"), shown())

        field().config[SemanticsActions.SetText].action!!(AnnotatedString(""))
        idleFor()
        assertEquals(listOf("drama"), shown())
    }
}
