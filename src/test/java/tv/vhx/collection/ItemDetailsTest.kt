/*
 * Exercises ItemDetailsActivity against ApiServer. Each test fetches an item through the site
 * client, has a created HomeActivity start the details the way the app does, and waits until the
 * progress view hides and a per-test readiness check passes. TV tests use the television qualifier
 * and inspect the leanback content fragment; phone tests read screen text and started intents.
 * Season choice is checked through VHXApplication.preferences and ItemDetailsViewModel, and
 * purchase info through the server's request log and VimeoOTTLocalStorage.PurchaseStorage.
 */
package tv.vhx.collection

import androidx.fragment.app.Fragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.app.TvSeasonsBrowseFragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.vhx.ClosedWindows
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.home.HomeActivity
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.tv.details.series.TvSeasonsBrowseHeadersFragment
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.ui.item.ItemContext
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters
import tv.vhx.util.Device

@RunWith(RobolectricTestRunner::class)
class ItemDetailsTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    private val site = VimeoOTTApiClient.SiteApiClient()

    /**
     * Blocks until the site client returns the collection with this id, so a test has the item
     * before any activity exists.
     */
    private fun collection(id: Long) = site.collection(id).get().blockingGet()

    /**
     * Polls condition up to 1000 times with step 10 and pause 10, giving runUntil "Timed out" as
     * the message if it never holds.
     */
    private fun waitFor(condition: () -> Boolean) = runUntil(step = 10, pause = 10, steps = 1000, timedOut = { "Timed out" }, done = condition)

    /** Opens the item's details as the home's cards (or a deep link) do, once loading has ended. */
    private fun open(item: Item, deepLink: DeepLinkParameters? = null, ready: (ItemDetailsActivity) -> Boolean = { true }): ItemDetailsActivity {
        // Created only: the phone home's browse, once started, keeps the customer's purchases in the store.
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        // start only records an intent on home; the next line builds the details activity from
        // that very intent, so its extras (item context and deep link) are exactly what start put
        // in.
        ItemDetailsActivity.start(home, ItemContext(item), deepLink)
        val activity = Robolectric.buildActivity(ItemDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // ready lets each test also wait for the content it is about to assert on, beyond loading
        // having ended.
        waitFor { !activity.shows(R.id.item_details_progress) && ready(activity) }
        return activity
    }

    /**
     * The !! makes a missing view fail the test at once instead of reading as hidden.
     */
    private fun ItemDetailsActivity.shows(id: Int) = findViewById<android.view.View>(id)!!.isShown

    /**
     * This is null while no fragment sits in item_details_content, which the no-seasons test
     * relies on.
     */
    private fun ItemDetailsActivity.content(): Fragment? = supportFragmentManager.findFragmentById(R.id.item_details_content)

    /** Whether the seasons browser shows the season whose items start with [firstItem]. */
    private fun ItemDetailsActivity.seasonShown(firstItem: String) = (content() as? TvSeasonsBrowseFragment)
        ?.childFragmentManager?.findFragmentById(R.id.seasons_browse_content)?.view != null && firstItem in screenText()

    @Test
    @Config(qualifiers = "television")
    fun aMovieShowsItsFeaturedVideoAndExtrasRows() {
        // Confirms that the television qualifier really sends the app down its TV path.
        assertTrue(Device.isTv())
        // Collection 20 must get two rows, the featured video and extras; collection 21 below gets
        // one.
        val movie = open(collection(20)) { (it.content() as? RowsSupportFragment)?.adapter?.size() == 2 }
        waitFor { "Harbor (trailer)" in movie.screenText() }
        assertTrue(movie.screenText().toString(), "Extras" in movie.screenText())

        val noExtras = open(collection(21)) { "Lighthouse Keeper" in it.screenText() }
        assertEquals(1, (noExtras.content() as RowsSupportFragment).adapter.size())
        assertFalse("Extras" in noExtras.screenText())
    }

    @Test
    @Config(qualifiers = "television")
    fun aSeriesListsItsSeasonsWithTheStoredOneSelectedAndShowsTheChosenSeason() {
        // Stores season 12 for series 10, so the browser should open on it, whose items start with
        // Return.
        VHXApplication.preferences.saveSelectedSeason(10, 12)
        val series = open(collection(10)) { it.seasonShown("Return") }
        assertTrue(listOf("Season 1", "Season 3").all { it in series.screenText() })

        val headers = (series.content() as TvSeasonsBrowseFragment).childFragmentManager.fragments
            .filterIsInstance<TvSeasonsBrowseHeadersFragment>().single()
        // Picking header 0 switches to the first season, whose items start with Pilot, and the
        // activity stores that choice (11) for series 10.
        headers.setSelectedPosition(0)
        waitFor { series.seasonShown("Pilot") }
        assertEquals(11L, VHXApplication.preferences.getSelectedSeason(10))
    }

    @Test
    @Config(qualifiers = "television")
    fun theDeepLinksSeasonIsAZeroBasedIndexThatFallsBackToTheFirst() {
        // The stored season is reset to 12 before each open, so only the deep link decides: index
        // 2 shows the season starting with Thaw, and index 3 falls back to the one starting with
        // Pilot.
        VHXApplication.preferences.saveSelectedSeason(10, 12)
        open(collection(10), DeepLinkParameters(collectionId = 10, season = 2)) { it.seasonShown("Thaw") }
        VHXApplication.preferences.saveSelectedSeason(10, 12)
        open(collection(10), DeepLinkParameters(collectionId = 10, season = 3)) { it.seasonShown("Pilot") }
        // A stored selection of 0 counts as none.
        VHXApplication.preferences.saveSelectedSeason(10, 0)
        val series = open(collection(10)) { it.seasonShown("Pilot") }
        // With nothing stored, the view model reports season 11, the first, as selected.
        assertEquals(11L, ViewModelProvider(series)[ItemDetailsViewModel::class.java].selectedSeason.value)
    }

    @Test
    @Config(qualifiers = "television")
    fun aSeriesWithNoSeasonsEndsLoading() {
        // The default ready waits only for loading to end; the activity then stays open with no
        // content fragment and shows Coming Soon.
        val series = open(collection(14))
        assertFalse(series.isFinishing)
        assertNull(series.content())
        assertTrue("Coming Soon" in series.screenText())
    }

    @Test
    fun onAPhoneTheDetailsListHasItsHeaderAndAVideoItsPlayActionThatOpensThePlayer() {
        val playlist = open(collection(40)) { "The Crossing" in it.screenText() }
        // Empty texts and the per-row Play labels are filtered out, leaving the header and then
        // each item's title in order.
        assertEquals(listOf("Shorts", "Dawn Chorus Live", "Pilot", "The Crossing"), playlist.screenText().filter { it.isNotEmpty() && it != "Play" })
        // A playlist gets no play button; the single video below does, and clicking it starts
        // TvPlaybackActivity even on a phone.
        assertFalse(playlist.shows(R.id.item_details_play))

        val video = open(site.video(101).get().blockingGet()) { "Pilot" in it.screenText() }
        assertTrue(video.shows(R.id.item_details_play))
        video.findViewById<android.view.View>(R.id.item_details_play).performClick()
        assertEquals(TvPlaybackActivity::class.java.name, shadowOf(video).nextStartedActivity.component?.className)
    }

    @Test
    fun purchaseInfoComesFromTheStoreElseFromThePurchasesApi() {
        // A user id signs the customer in, which the purchases lookup needs.
        VHXApplication.preferences.userId = "ada"
        // Counts purchase requests for product 20 in the server's log, whose entries begin with
        // method and path.
        val purchaseRequests = { server.requests.count { it.startsWith("GET /me/purchases?product_id=20") } }
        open(collection(20)) { "Purchase expired" in it.screenText() }
        assertEquals(1, purchaseRequests())

        open(collection(20)) { "Purchase expired" in it.screenText() }
        assertEquals(1, purchaseRequests()) // kept by the first answer

        // Seeding the store for product 21 lets its details show Purchased without the server ever
        // being asked about product 21.
        VimeoOTTLocalStorage.PurchaseStorage.put(21, tv.vhx.api.models.product.PurchaseInfo(21, "purchase"))
        open(collection(21)) { "Purchased" in it.screenText() }
        assertFalse(server.requests.any { "product_id=21" in it })
    }

    @Test
    fun withNoStoredPurchaseASignedOutCustomerOrAFailingApiGivesNone() {
        val movie = collection(20)
        // The movie is opened only to scope the view model; with no user id the call must give
        // null without touching /me/purchases.
        val viewModel = ViewModelProvider(open(movie))[ItemDetailsViewModel::class.java]
        // runBlocking passes its own scope as the coroutine scope that loadPurchaseInfo takes.
        assertNull(runBlocking { viewModel.loadPurchaseInfo(this, movie) })
        assertFalse(server.requests.any { it.startsWith("GET /me/purchases") })

        VHXApplication.preferences.userId = "ada"
        server.customer("ada").getAsJsonArray("purchases").add(JsonObject()) // a purchase the server can't read: it answers 500
        assertNull(runBlocking { viewModel.loadPurchaseInfo(this, movie) })
        // The request was made, yet the failed answer still yields null rather than an exception.
        assertTrue(server.requests.any { it.startsWith("GET /me/purchases") })
    }
}
