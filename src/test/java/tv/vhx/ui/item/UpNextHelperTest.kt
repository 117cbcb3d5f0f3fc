/*
 * Tests UpNextHelper against the ApiServer rule, with collections fetched from that server turned
 * into ContextParent values. The cases are up next within a season, a series that tries its
 * seasons in turn and skips one answering 400, later pages staying on the season that worked, and
 * the error cases.
 */
package tv.vhx.ui.item

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.response.ItemsPage
import tv.vhx.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class UpNextHelperTest {

    @get:Rule
    val server = ApiServer()

    private val site = VimeoOTTApiClient.SiteApiClient()

    private fun parentOf(collectionId: Long) = ContextParent.from(site.collection(collectionId).get().blockingGet())

    private fun upNext(videoId: Long, parent: ContextParent?, page: Int = 1) =
        runBlocking { UpNextHelper(site, videoId, parent).loadUpNext(page) }

    /**
     * Items are cast to the player's Item model to read their ids, so any other item type throws
     * ClassCastException.
     */
    private fun ItemsPage<*>.ids() = items.map { (it as com.valrebex.player.ott.models.Item).id }

    /**
     * Keeps only the query strings of up_next requests, in the order they appear in the server's
     * request list.
     */
    private fun upNextRequests() = server.requests.filter { "/up_next" in it }.map { it.substringAfter("?") }

    @Test
    fun upNextWithinTheVideosSeason() {
        assertEquals(listOf(102L, 103L), upNext(101, parentOf(11)).ids())
    }

    @Test
    fun aSeriesTriesEachSeasonAndA400MovesOn() {
        assertEquals(listOf(105L), upNext(104, parentOf(10)).ids())
        // Series 10 first asks season 11, which answers 400, and then season 12, which gives 105.
        assertEquals(listOf("context_id=11&context_type=collection&page=1&per_page=20",
            "context_id=12&context_type=collection&page=1&per_page=20"), upNextRequests())
    }

    @Test
    fun afterAFallbackLaterPagesStayOnTheSeasonItFound() {
        val helper = UpNextHelper(site, 104, parentOf(11)) // reached through the wrong season of its series
        assertEquals(listOf(105L), runBlocking { helper.loadUpNext() }.ids())
        runBlocking { helper.loadUpNext(2) }
        // Season 11 failed, so the fallback does not ask it again.
        assertEquals(listOf(11L, 12L, 12L), upNextRequests().map { it.substringAfter("context_id=").substringBefore("&").toLong() })
        assert(upNextRequests().last().contains("page=2"))
    }

    @Test
    fun errorsAndSeasonsWithoutUpNext() {
        // A 400 from every season gives the shared empty page, while a 404 is rethrown rather than
        // tried on the next season.
        assertSame(ItemsPage.empty, upNext(106, parentOf(10))) // every season answers 400
        assertEquals(404, assertThrows(HttpException::class.java) { upNext(999, parentOf(10)) }.code())
        assertEquals(400, assertThrows(HttpException::class.java) { upNext(102, parentOf(40)) }.code()) // no series to fall back on
    }
}
