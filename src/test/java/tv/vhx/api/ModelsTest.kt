/*
 * Checks models and helpers built from ApiServer answers: live chat comments and app
 * configuration, the signed-in customer's offline count, collection display properties, the
 * thumbnail badge cache, paged list rows with a header, and the live badge of a player. Most tests
 * fetch through the site client and block on the Rx result. The paging test turns PagingData into
 * a plain list through a presenter so its rows can be compared as values, and the live badge test
 * uses a small player whose distance behind the live edge is fixed.
 */
package tv.vhx.api

import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.valrebex.player.ott.models.Item
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.isFeaturedCategoryCardStyle
import tv.vhx.api.models.collection.isSmallThumbSize
import tv.vhx.api.models.collection.overlayAssets
import tv.vhx.api.models.live.LiveChatMessage
import tv.vhx.lists.offlineCount
import tv.vhx.server.ApiServer
import tv.vhx.ui.badge.ThumbnailBadgeCache
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.listing.ItemsPagingAdapter.ListItem
import tv.vhx.ui.item.listing.header.ItemsListHeader
import tv.vhx.ui.item.listing.insertListHeader
import tv.vhx.ui.item.listing.toListItemPagingData
import tv.vhx.ui.live.LivePlayerAdapter
import tv.vhx.ui.live.PlayerLiveBadgeState
import tv.vhx.util.Branded

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    /**
     * A JUnit rule, so its setup and teardown run around each test.
     */
    @get:Rule
    val server = ApiServer()

    private val site = VimeoOTTApiClient.SiteApiClient()

    @Test
    fun liveChatAndConfigurationFromTheApi() {
        // Safe calls give null when live or chat is absent, which fails the comparison with true.
        assertEquals(true, site.appConfiguration().blockingGet().live?.chat?.enabled)
        // Image paths come back resolved against the server's URL: the second hub's thumbnail is
        // the URL followed by images/hub-2.png.
        assertEquals("${server.url}images/hub-2.png", site.hubs().blockingGet()[1].thumbnailUrl)
        assertEquals("troll-7", site.video(301).bannedUsers().blockingGet().single().userId)
        // The destructuring takes the first two messages, the host's first and the viewer's
        // second.
        val (host, viewer) = site.video(301).liveChatMessages().blockingGet().map { LiveChatMessage.toLiveChatComment(it).comment }
        assertEquals("${server.url}images/host.png", host.avatarUrl) // only creators keep their avatar
        assertTrue(host.authorIsCreator)
        assertEquals("", viewer.avatarUrl)
        assertEquals("Ada", viewer.embedded.customer?.name)
        // createdAt holds epoch milliseconds, here 1760000005000.
        assertEquals(1760000005000L, viewer.createdAt.time)
        assertEquals(Branded.siteId.toLong(), viewer.siteId)
        // A message with no fields set still converts, with a creation time of 0.
        assertEquals(0L, LiveChatMessage.toLiveChatComment(LiveChatMessage()).comment.createdAt.time)
    }

    @Test
    fun offlineCountOfTheSignedInCustomer() {
        VHXApplication.preferences.userId = "ada"
        // offlineCount suspends, hence runBlocking; the expected count is 2 because one stored
        // video is missing from the site.
        assertEquals(2, runBlocking { offlineCount() }) // a video the site no longer has is not counted
        VHXApplication.preferences.clearUser()
        // Signed out, the 401 comes out as an HttpException instead of a count of 0.
        assertEquals(401, assertThrows(HttpException::class.java) { runBlocking { offlineCount() } }.code())
    }

    @Test
    fun collectionProperties() {
        val featured = site.collection(30).get().blockingGet()
        // Collection 30 is both a featured card style and small-thumb; the series 10 checked below
        // is neither.
        assertTrue(featured.isFeaturedCategoryCardStyle && featured.isSmallThumbSize)
        assertEquals(listOf("2_3"), featured.overlayAssets.map { it.aspectRatio }) // vertical thumbnails
        assertEquals(listOf("16_9"), site.collection(50).get().blockingGet().overlayAssets.map { it.aspectRatio }) // no type
        val series = site.collection(10).get().blockingGet()
        assertFalse(series.isFeaturedCategoryCardStyle || series.isSmallThumbSize)
        assertEquals(emptyList<Any>(), series.overlayAssets)
    }

    @Test
    fun badgesAreCachedOnlyForOfflineVideos() {
        // Video 101 has one badge ("New") and 102 has two.
        val (pilot, crossing) = listOf(101L, 102L).map { site.video(it).get().blockingGet() }
        // The offline set is given first: putIfOffline then keeps 102's badges and drops 101's.
        ThumbnailBadgeCache.setOfflineVideoIds(setOf(102))
        ThumbnailBadgeCache.putIfOffline(101, pilot.thumbnailBadges)
        ThumbnailBadgeCache.putIfOffline(102, crossing.thumbnailBadges)
        assertNull(ThumbnailBadgeCache.get(101))
        assertEquals(listOf("Leaving soon", "New"), ThumbnailBadgeCache.get(102)?.map { it.text })
        // put stores 101's badges without checking the offline set; after the set becomes {101},
        // get returns 101's entry and no longer returns 102's.
        ThumbnailBadgeCache.put(101, pilot.thumbnailBadges)
        ThumbnailBadgeCache.setOfflineVideoIds(setOf(101))
        assertEquals("New", ThumbnailBadgeCache.get(101)?.single()?.text)
        assertNull(ThumbnailBadgeCache.get(102))
    }

    /**
     * Collects the PagingData into a presenter whose event hook does nothing, inside runBlocking,
     * then reads the snapshot's loaded items.
     */
    private fun PagingData<ListItem>.items(): List<ListItem> = runBlocking {
        val presenter = object : PagingDataPresenter<ListItem>(EmptyCoroutineContext) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<ListItem>) {}
        }
        presenter.collectFrom(this@items)
        presenter.snapshot().items
    }

    @Test
    fun listItemsWithAHeaderOnTop() {
        val season = site.collection(11).get().blockingGet()
        val videos = site.collection(11).items().blockingFirst().items
        val header = ItemsListHeader.SortListHeader(season, true)
        // Videos become ListItem.Item rows carrying the season as parent, then the header is put
        // on top.
        val rows = PagingData.from(videos).toListItemPagingData(ContextParent.from(season)).insertListHeader(header).items()
        assertEquals(ListItem.Header(header), rows.first())
        assertEquals(listOf(101L, 102L, 103L), rows.drop(1).map { (it as ListItem.Item).itemContext.item.id })
        assertEquals(11L, (rows[1] as ListItem.Item).itemContext.parent?.id)
        // On an empty list the header is left out unless the second argument is true.
        assertEquals(emptyList<ListItem>(), PagingData.from(emptyList<Item>()).toListItemPagingData().insertListHeader(header).items())
        assertEquals(listOf(ListItem.Header(header)), PagingData.from(emptyList<Item>()).toListItemPagingData().insertListHeader(header, true).items())
    }

    /**
     * A fixed player: whatever position is asked about, it reports behindMs as the distance behind
     * the default position.
     */
    private class Player(override val isLive: Boolean, override val isLiveDvr: Boolean, val behindMs: Long?) : LivePlayerAdapter {
        override fun getBehindDefaultPositionTimeMs(position: Long?) = behindMs
    }

    @Test
    fun liveBadge() {
        // A rewound badge shows the time behind as text, 7,000 ms giving "-0:07".
        val active = PlayerLiveBadgeState.getActiveLiveBadgeState()
        val rewound = PlayerLiveBadgeState(text = "-0:07")
        // Not live: the badge is not visible.
        assertFalse(Player(false, false, null).getLiveBadge().visible)
        // Live without DVR gives the active badge even 60 s behind.
        assertEquals(active, Player(true, false, 60_000).getLiveBadge())
        assertEquals(active, Player(true, true, 7_000).getLiveBadge()) // an active badge needs 10 s behind
        // Passing the current badge keeps a rewound one at 7 s behind; at 4 s it goes back to
        // active.
        assertEquals(rewound, Player(true, true, 7_000).getLiveBadge(rewound)) // a rewound one stays until 5 s
        assertEquals(active, Player(true, true, 4_000).getLiveBadge(rewound))
        // 3,725,000 ms is 1 h 2 min 5 s, shown as "-1:02:05".
        assertEquals("-1:02:05", Player(true, true, 3_725_000).getLiveBadge().text)
    }
}
