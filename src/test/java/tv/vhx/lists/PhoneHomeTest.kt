/*
 * Drives the phone home screen against ApiServer with the PhoneHome helpers. Tests start
 * HomeActivity, wait for texts, tap, click and long-press cards, then check which activities
 * start, which hubs and rows show, and what the customer's server data holds afterwards. The site
 * property reads server.site() on every access, so a test can edit the JSON the server answers
 * with before the home loads it. The last test inflates nine view bindings.
 */
package tv.vhx.lists

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.ClosedWindows
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.databinding.BrowseItemBinding
import tv.vhx.databinding.CollectionItemLayoutBinding
import tv.vhx.databinding.FragmentBrowseBinding
import tv.vhx.databinding.FragmentBrowseContentBinding
import tv.vhx.databinding.FragmentContentHubsBinding
import tv.vhx.databinding.FragmentParentalGateBinding
import tv.vhx.databinding.FragmentTvErrorBindingBinding
import tv.vhx.databinding.HubsItemViewBinding
import tv.vhx.databinding.OfflineVideoCellBinding
import tv.vhx.search.SearchActivity
import tv.vhx.server.ApiServer

// A phone of a common height, tall enough for the home's rows below its entries (Robolectric's default is 470dp).
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class PhoneHomeTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    private val site: JsonObject get() = server.site()

    @Test
    fun browseShowsTheHubsAsTabsAndAHubsRows() {
        val home = startHome()
        home.waitFor { "Pilot" in home.texts() }
        assertTrue(home.texts().containsAll(listOf("VHX", "Home", "Kids", "Featured", "Northern Lights", "3 items", "Shorts", "New", "45:00")))
        // A card's thumbnail and title are laid out; taps where the card and the Search entry are drawn reach them.
        val thumbnail = (home.view("Northern Lights").parent as View).findViewById<View>(R.id.browse_cell_thumbnail)
        assertTrue(home.view("Northern Lights").width > 0 && thumbnail.height > 0)
        // tap sends touch events at the drawn position, so the card must be laid out where it is
        // drawn for ItemDetailsActivity to start.
        home.tap(thumbnail)
        assertEquals(ItemDetailsActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
        home.tap(home.view("Search"))
        assertEquals(SearchActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
        home.click("Kids")
        home.waitFor { "Trailers" in home.texts() }
        // The Kids hub replaces the home tab's rows, so Featured is no longer shown.
        assertFalse("Featured" in home.texts())
    }

    @Test
    fun hubsListFirstWhenTheSiteAsksForIt() {
        // Setting mobile to splash in hubs_config makes the home list hubs first, with neither
        // rows nor tabs.
        site.getAsJsonObject("hubs_config").addProperty("mobile", "splash")
        val home = startHome()
        home.waitFor { "Kids" in home.texts() }
        assertFalse("Featured" in home.texts())
        home.click("Kids")
        home.waitFor { "Trailers" in home.texts() }
        assertFalse("Home" in home.texts()) // no tabs either
    }

    @Test
    fun aFailedLoadOffersRetry() {
        // With hubs removed from the site JSON the load fails; putting them back before the retry
        // click lets the retry load.
        val hubs = site.remove("hubs")
        val home = startHome()
        home.waitFor { home.texts().any { it.startsWith("Content failed to load.") } }
        site.add("hubs", hubs)
        // The retry target is found by its message, whatever follows the fixed prefix.
        home.click(home.texts().first { it.startsWith("Content failed to load.") })
        home.waitFor { "Pilot" in home.texts() }
    }

    @Test
    fun myListAddsAndRemovesItemsOnTheServer() {
        VHXApplication.preferences.userId = "ada"
        // Each my_list entry is a one-field object, and only its value, the item id, is read.
        val myList = { server.customer("ada").getAsJsonArray("my_list").map { it.asJsonObject.entrySet().single().value.asLong } }
        val home = startHome()
        home.waitFor { "Pilot" in home.texts() }
        home.longPress("Pilot", "Add to My List")
        // Compared with the list after removal, this shows that The Crossing is 102.
        assertEquals(listOf(101L, 102L, 201L, 20L), myList())
        home.click("Library")
        home.waitFor { "The Crossing" in home.texts() }
        // Harbor shows twice in the Library, and the filter keeps the on-screen order.
        assertEquals(listOf("Pilot", "The Crossing", "Harbor", "Harbor"), home.texts().filter { it in listOf("The Crossing", "Pilot", "Harbor") })
        (home.view("The Crossing").parent as View).findViewById<View>(R.id.collection_item_options)!!.performClick()
        // The options button opens the same kind of option dialog a long press does, and
        // chooseOption picks from the latest one.
        home.chooseOption("Remove from My List")
        home.waitFor { "The Crossing" !in home.texts() }
        assertEquals(listOf(101L, 201L, 20L), myList())
    }

    @Test
    fun eachBindingsLayoutInflatesAndBinds() {
        val inflater = LayoutInflater.from(startHome())
        // bind() throws naming the first view it misses or casts wrongly.
        val bindings: List<ViewBinding> = listOf(
            FragmentBrowseBinding.inflate(inflater), BrowseItemBinding.inflate(inflater), CollectionItemLayoutBinding.inflate(inflater),
            FragmentBrowseContentBinding.inflate(inflater), FragmentContentHubsBinding.inflate(inflater), HubsItemViewBinding.inflate(inflater),
            OfflineVideoCellBinding.inflate(inflater), FragmentParentalGateBinding.inflate(inflater), FragmentTvErrorBindingBinding.inflate(inflater),
        )
        // Reaching this line means all nine inflate calls bound; distinct roots confirm that none
        // came back shared.
        assertEquals(9, bindings.map { it.root }.distinct().size)
    }
}
