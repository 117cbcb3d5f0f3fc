/*
 * Groups the REST calls by scope into small classes that hand each call to ApiServicesV2 and
 * return Rx types without subscribing. Some calls copy their results into VimeoOTTLocalStorage in
 * doOnSuccess, so the stored copy changes only when a subscriber gets a successful response.
 * CollectionApi and VideoApi hold one id for all their calls, and SiteApiClient hands them out.
 */
package tv.vhx.api.client

import com.valrebex.player.ott.models.Item
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import tv.vhx.api.ApiServicesV2
import tv.vhx.api.RestClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.client.local.thumbnailbadges.ThumbnailBadgesConfig
import tv.vhx.api.models.AppConfiguration
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.contenthubs.Hub
import tv.vhx.api.models.contenthubs.HubCategory
import tv.vhx.api.models.contenthubs.HubsConfig
import tv.vhx.api.models.live.BannedUser
import tv.vhx.api.models.live.LiveChatMessage
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.api.models.product.purchased.PurchasedProduct
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.VideoDelivery
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.response.ItemsPage
import tv.vhx.api.response.UpNextPageItemsPage
import tv.vhx.ui.item.UpNextContext

/**
 * The app's API client, by scope: the site's catalogue ([SiteApiClient]), the signed-in customer's
 * data ([UserApiClient], [AccountApiClient], [offlineContentApi]). Fetched videos, purchases and the
 * badge configuration are kept in [VimeoOTTLocalStorage].
 */
object VimeoOTTApiClient {

    /**
     * This is a getter, so every call reads RestClient.apiServicesV2 afresh and picks up a
     * replaced service instance.
     */
    private val api: ApiServicesV2 get() = RestClient.apiServicesV2

    /**
     * A single instance is shared by every caller, unlike the other clients, which callers create
     * themselves.
     */
    val offlineContentApi = OfflineContentApi()

    /**
     * Holds no state, so each instance and each call is independent.
     */
    class SiteApiClient {
        fun collection(id: Long) = CollectionApi(id)
        fun video(id: Long) = VideoApi(id)
        fun appConfiguration(): Single<AppConfiguration> = api.getAppConfiguration()
        fun hubs(): Single<List<Hub>> = api.getHubs()
        fun hubsConfig(deviceType: String): Single<HubsConfig> = api.getHubsConfig(deviceType)
        fun hubCategories(hubId: Long, page: Int, perPage: Int): Single<ItemsPage<HubCategory>> =
            api.getHubCategories(hubId, page, perPage)
        // Without arguments it asks for page 1 with 50 results.
        fun search(query: String, page: Int = 1, perPage: Int = 50): Single<ItemsPage<Item>> = api.search(query, page, perPage)
        // The config is stored only on success, so a failed fetch leaves the previously stored
        // config in place.
        fun thumbnailBadgesConfig(): Single<ThumbnailBadgesConfig> =
            api.getThumbnailBadgesConfig().doOnSuccess { VimeoOTTLocalStorage.ThumbnailBadgeStorage.put(it) }
    }

    class CollectionApi(val id: Long) {
        fun get(): Single<Collection> = api.getCollection(id)
        /**
         * Returns a Flowable, while every other call here returns a Single or Completable.
         */
        fun items(page: Int = 1, perPage: Int = 50): Flowable<ItemsPage<Item>> = api.getCollectionItems(id, page, perPage)
    }

    class VideoApi(val id: Long) {
        /**
         * The video is stored under the id of the returned video, not under the id it was
         * requested with.
         */
        fun get(): Single<Video> = api.getVideo(id).doOnSuccess { VimeoOTTLocalStorage.VideoStorage(it.id).put(it) }
        fun delivery(): Single<VideoDelivery> = api.getVideoDelivery(id)
        fun playState(): Single<PlayState> = api.getPlayState(id)
        fun savePlayState(playState: PlayState): Completable = api.putPlayState(id, playState)
        /**
         * With a null context, both the context id and its type are sent as null.
         */
        fun upNextVideos(context: UpNextContext?, page: Int = 1, perPage: Int = 20): Single<UpNextPageItemsPage> =
            api.getUpNext(id, context?.id, context?.type?.value, page, perPage)
        fun liveChatMessages(): Single<List<LiveChatMessage>> = api.getLiveChatMessages(id)
        fun bannedUsers(): Single<List<BannedUser>> = api.getLiveBannedUsers(id)
    }

    class UserApiClient {
        val purchasesApi = PurchasesApi()
        /**
         * The ids are joined with commas, so [3, 7] becomes "3,7" and an empty list becomes an
         * empty string.
         */
        fun playStates(videoIds: List<Long>): Single<List<PlayState>> = api.getPlayStates(videoIds.joinToString(","))
        fun myList(page: Int = 1, perPage: Int = 50): Single<ItemsPage<Item>> = api.getMyList(page, perPage)
        fun addToMyList(itemId: Long): Completable = api.addToMyList(itemId)
        fun removeFromMyList(itemId: Long): Completable = api.removeFromMyList(itemId)
    }

    /**
     * Both methods use the same purchases endpoint, item with a product id and all with null.
     */
    class PurchasesApi {
        /** The customer's purchases of product [id]; an active one is kept in PurchaseStorage. */
        fun item(id: Long): Single<ItemsPage<Item>> = api.getPurchases(id).doOnSuccess { page ->
            page.items.filterIsInstance<PurchasedProduct>().firstNotNullOfOrNull { it.purchaseInfo }
                ?.let { VimeoOTTLocalStorage.PurchaseStorage.put(id, it) }
        }

        /** Every purchase of the customer; each is kept in PurchaseStorage. */
        fun all(): Single<List<PurchaseInfo>> = api.getPurchases(null).map { page ->
            page.items.filterIsInstance<PurchasedProduct>().mapNotNull { it.purchaseInfo }
                .sortedBy { it.isActive } // an active purchase of a product is kept over an expired one
                .onEach { VimeoOTTLocalStorage.PurchaseStorage.put(it.productId, it) }
        }
    }

    class AccountApiClient {
        fun delete(): Completable = api.deleteAccount()
    }

    class OfflineContentApi {
        /**
         * Reads the integer "count" field of the response's JSON object.
         */
        fun countOfflineVideos(): Single<Int> = api.countOfflineVideos().map { it.get("count").asInt }
        fun add(videoId: Long): Completable = api.addOfflineVideo(videoId)
        fun remove(videoId: Long): Completable = api.removeOfflineVideo(videoId)
    }
}
