/*
 * Declares the service's endpoints as one Retrofit interface, which RestClient turns into an
 * implementation. Each method becomes one request: @Path fills the placeholder, @Query is appended
 * to the URL, and @Body is serialized with RestClient's Gson. Rx-returning calls are subscribed on
 * the io scheduler by RestClient's call adapter. Suspend calls return the body directly or throw
 * HttpException when the status is not 2xx.
 */
package tv.vhx.api

import com.google.gson.JsonObject
import com.valrebex.player.ott.models.Item
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import tv.vhx.api.models.AppConfiguration
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.consent.BannerConfigResponse
import tv.vhx.api.models.consent.ConsentSdkStatusResponse
import tv.vhx.api.models.consent.UserCookiesRequest
import tv.vhx.api.models.consent.UserCookiesResponse
import tv.vhx.api.models.contenthubs.Hub
import tv.vhx.api.models.contenthubs.HubCategory
import tv.vhx.api.models.contenthubs.HubsConfig
import tv.vhx.api.models.live.BannedUser
import tv.vhx.api.models.live.LiveChatMessage
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.VideoDelivery
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.api.client.local.thumbnailbadges.ThumbnailBadgesConfig
import tv.vhx.api.response.ItemsPage
import tv.vhx.api.response.UpNextPageItemsPage

/**
 * The service's HTTP API (Retrofit). Calls return Rx types (wrapped by VimeoOTTApiClient) or are
 * suspend functions. Paths are relative to [RestClient.baseUrl]; the site, device and user go in
 * headers (VimeoOttHeadersInterceptor).
 */
interface ApiServicesV2 {

    /**
     * A Single emits the whole parsed body once, or an error.
     */
    @GET("app_configuration")
    fun getAppConfiguration(): Single<AppConfiguration>

    @GET("hubs")
    fun getHubs(): Single<List<Hub>>

    /**
     * For example, with "tv" the request is hubs/config?device_type=tv.
     */
    @GET("hubs/config")
    fun getHubsConfig(@Query("device_type") deviceType: String): Single<HubsConfig>

    /**
     * Paged: with id 5, page 2 and perPage 20 the request is hubs/5/categories?page=2&per_page=20.
     */
    @GET("hubs/{id}/categories")
    fun getHubCategories(
        @Path("id") id: Long,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): Single<ItemsPage<HubCategory>>

    /**
     * Retrofit URL-encodes the query; each result is built as the model its item_type picks.
     */
    @GET("search")
    fun search(
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): Single<ItemsPage<Item>>

    @GET("thumbnail_badges/config")
    fun getThumbnailBadgesConfig(): Single<ThumbnailBadgesConfig>

    /**
     * Parsed straight into Collection, not through the Item deserializer.
     */
    @GET("collections/{id}")
    fun getCollection(@Path("id") id: Long): Single<Collection>

    /**
     * The Flowable emits the single response and then completes; the list elements go through the
     * item_type deserializer.
     */
    @GET("collections/{id}/items")
    fun getCollectionItems(
        @Path("id") id: Long,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): Flowable<ItemsPage<Item>>

    /**
     * The video's own record; its stream locations come from getVideoDelivery.
     */
    @GET("videos/{id}")
    fun getVideo(@Path("id") id: Long): Single<Video>

    @GET("videos/{id}/delivery")
    fun getVideoDelivery(@Path("id") id: Long): Single<VideoDelivery>

    /** Where the signed-in customer stopped watching video [id]. */
    @GET("videos/{id}/play_state")
    fun getPlayState(@Path("id") id: Long): Single<PlayState>

    /**
     * The body is written with snake_case keys by the Gson naming policy.
     */
    @PUT("videos/{id}/play_state")
    fun putPlayState(@Path("id") id: Long, @Body playState: PlayState): Completable

    /**
     * Retrofit leaves out null query values, so without a context neither context_id nor
     * context_type is sent.
     */
    @GET("videos/{id}/up_next")
    fun getUpNext(
        @Path("id") id: Long,
        @Query("context_id") contextId: Long?,
        @Query("context_type") contextType: String?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
    ): Single<UpNextPageItemsPage>

    /**
     * The whole list in one response, without paging.
     */
    @GET("videos/{id}/live/chat_messages")
    fun getLiveChatMessages(@Path("id") id: Long): Single<List<LiveChatMessage>>

    @GET("videos/{id}/live/banned_users")
    fun getLiveBannedUsers(@Path("id") id: Long): Single<List<BannedUser>>

    /** Without a product id, every purchase of the customer. */
    @GET("me/purchases")
    fun getPurchases(@Query("product_id") productId: Long?): Single<ItemsPage<Item>>

    /** The customer's play states of the [videoIds] (comma-separated). */
    @GET("me/play_states")
    fun getPlayStates(@Query("video_ids") videoIds: String): Single<List<PlayState>>

    /**
     * Paged like the other lists, with page and per_page.
     */
    @GET("me/my_list")
    fun getMyList(@Query("page") page: Int, @Query("per_page") perPage: Int): Single<ItemsPage<Item>>

    /**
     * Adds and removes share one path and differ only by verb; the Completable fails with an
     * HttpException on a non-2xx status.
     */
    @PUT("me/my_list/{id}")
    fun addToMyList(@Path("id") id: Long): Completable

    @DELETE("me/my_list/{id}")
    fun removeFromMyList(@Path("id") id: Long): Completable

    /**
     * Same verb-per-action pattern as my list, for the customer's offline videos.
     */
    @PUT("me/offline_videos/{id}")
    fun addOfflineVideo(@Path("id") id: Long): Completable

    @DELETE("me/offline_videos/{id}")
    fun removeOfflineVideo(@Path("id") id: Long): Completable

    /**
     * Returned as a raw JsonObject; the caller reads the count field from it.
     */
    @GET("me/offline_videos/count")
    fun countOfflineVideos(): Single<JsonObject>

    /**
     * Acts on whichever account the request headers identify.
     */
    @DELETE("me")
    fun deleteAccount(): Completable

    /**
     * Suspend: it must run in a coroutine and throws instead of returning an error.
     */
    @GET("sites/{site_id}/consent/banner_config")
    suspend fun getBannerConfig(@Path("site_id") siteId: String): BannerConfigResponse

    /** The signed-in customer's status, from the preferences stored for [deviceId]. */
    @GET("sites/{site_id}/consent/sdk_status")
    suspend fun getConsentSdkStatus(
        @Path("site_id") siteId: String,
        @Query("device_id") deviceId: String,
    ): ConsentSdkStatusResponse

    /** The status for [loggedOutPreferences], the ones kept on the device while signed out. */
    @POST("sites/{site_id}/consent/sdk_status/anonymous")
    suspend fun getAnonymousConsentSdkStatus(
        @Path("site_id") siteId: String,
        @Query("device_id") deviceId: String,
        @Body loggedOutPreferences: Map<String, Boolean>,
    ): ConsentSdkStatusResponse

    /**
     * Writes the cookie choices for this site and device and returns the server's result.
     */
    @PUT("sites/{site_id}/consent/user_cookies")
    suspend fun updateUserCookies(
        @Path("site_id") siteId: String,
        @Query("device_id") deviceId: String,
        @Body request: UserCookiesRequest,
    ): UserCookiesResponse
}
