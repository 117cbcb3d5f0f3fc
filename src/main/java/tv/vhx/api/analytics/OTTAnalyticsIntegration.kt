/*
 * Filters video and platform analytics events, stores each accepted event in a local cache and
 * then sends cached events to the analytics service one at a time. track saves the parsed events
 * and starts trackCachedAnalyticsEvents, which runs two independent queues, one for video events
 * and one for platform events. A queue starts a send only when its flag in the companion is clear.
 * trackInternal posts the event, deletes it from the cache on success and calls back to fetch the
 * next one, so each queue drains in a loop. Because the flags live in the companion, all instances
 * share them and so share one in-flight send per queue.
 */
package tv.vhx.api.analytics

import com.google.gson.GsonBuilder
import com.valrebex.player.core.VideoEventType
import com.valrebex.player.ott.tls.EnableTls12
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.vhx.api.analytics.local.AnalyticsEventCacheManager
import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent
import tv.vhx.api.client.remote.interceptors.VimeoOttHeadersInterceptor
import tv.vhx.util.Branded

class OTTAnalyticsIntegration : FirstPartyAnalyticsIntegration<AnalyticsEvent>() {

    companion object {
        /**
         * Each flag marks a send in flight for its queue and is shared by every instance. It is
         * set only inside the lock in trackCachedAnalyticsEvents but cleared from Rx callbacks on
         * io threads without it, so Volatile is what makes a clear visible to the next check.
         */
        @Volatile private var videoTrackInProgress = false
        @Volatile private var platformTrackInProgress = false

        /**
         * parseVideoEvent matches these against the event name when sendAllVideoEvents is false. A
         * PLAY event passes as a one-item list, while a SUBTITLES_ENABLED event returns an empty
         * list.
         */
        private val essentialEventNames = setOf(
            VideoEventType.ENDED.value,
            VideoEventType.ERROR.value,
            VideoEventType.FIRST_PLAY.value,
            VideoEventType.PAUSE.value,
            VideoEventType.PLAY.value,
            VideoEventType.SEEK.value,
            VideoEventType.TIMEUPDATE.value
        )
    }

    override val analyticsKey: String = "vimeo_platform_events"

    override val fieldsToExclude: List<String> = listOf(
        // System
        "id",
        // Collection Properties
        "collectionTitle",
        "videoTitle",
        "searchQuery",
        // Event Properties
        "itemsTotal",
        "itemIndex",
        "section",
        "sectionOrder",
        "column",
        "row",
        "screen",
        "metadataLabel",
        "label",
        "utmSource",
        "utmMedium",
        "utmCampaign",
        "utmContent",
        "utmTerm",
        "nextEpisodeId",
        "playbackSpeed",
    )

    /**
     * None of the video event names here appear in essentialEventNames.
     */
    override val eventsToExclude: List<String> = listOf(
        // Standard Video Events (we only send a subset)
        VideoEventType.PLAYBACK_SPEED_CHANGE.value,
        VideoEventType.SUBTITLES_ENABLED.value,
        VideoEventType.SUBTITLES_DISABLED.value,
        VideoEventType.ENTER_FULLSCREEN.value,
        VideoEventType.STREAMING_TO_CHROMECAST.value,
        VideoEventType.BUMPER_STARTED.value,
        VideoEventType.BUMPER_SKIPPED.value,

        // Standard Platform Events (we don't send these)
        PlatformEventType.SEARCH_RESULT.value,
        PlatformEventType.CONTENT_FOCUS_IN.value,
        PlatformEventType.CONTENT_FOCUS_OUT.value,
        PlatformEventType.CONTENT_CLICK.value,
        PlatformEventType.WATCH_TRAILER_CTA.value,
        PlatformEventType.START_WATCHING_CTA.value,
        PlatformEventType.RESUME_WATCHING_CTA.value,
        PlatformEventType.START_OVER_CTA.value,
        PlatformEventType.SHARE.value,
        PlatformEventType.FLOATING_VIDEO_DETAILS_CLICKED.value,
        PlatformEventType.FLOATING_VIDEO_COMMENTS_CLICKED.value,
        PlatformEventType.FLOATING_VIDEO_LIVE_CHAT_CLICKED.value,
        PlatformEventType.FLOATING_VIDEO_POLL_CLICKED.value,
        PlatformEventType.FLOATING_VIDEO_QUIZ_CLICKED.value,
        PlatformEventType.FLOATING_VIDEO_QA_CLICKED.value,
        PlatformEventType.METADATA_TAG_CLICK.value,
        PlatformEventType.METADATA_CAST_CLICK.value,
        PlatformEventType.METADATA_CREW_CLICK.value,
        PlatformEventType.METADATA_GENRE_CLICK.value,
        PlatformEventType.SETTINGS_HIDE_RESUME_WATCHING.value,
        PlatformEventType.SETTINGS_SHOW_RESUME_WATCHING.value,
        PlatformEventType.SETTINGS_ADJUST_QUALITY_LOW.value,
        PlatformEventType.SETTINGS_ADJUST_QUALITY_MEDIUM.value,
        PlatformEventType.SETTINGS_ADJUST_QUALITY_AUTO.value,
        PlatformEventType.SETTINGS_ENABLE_AUTO_PLAYBACK.value,
        PlatformEventType.SETTINGS_DISABLE_AUTO_PLAYBACK.value,
        PlatformEventType.SETTINGS_ENABLE_HD_DOWNLOADS.value,
        PlatformEventType.SETTINGS_DISABLE_HD_DOWNLOADS.value,
        PlatformEventType.SETTINGS_ENABLE_DOWNLOAD_OVER_WIFI_ONLY.value,
        PlatformEventType.SETTINGS_DISABLE_DOWNLOAD_OVER_WIFI_ONLY.value,
        PlatformEventType.SETTINGS_LIGHT_THEME_SELECTED.value,
        PlatformEventType.SETTINGS_DARK_THEME_SELECTED.value,
        PlatformEventType.RATE_THIS_APP_CLICK.value,
        PlatformEventType.RESTORE_PURCHASE.value,
        PlatformEventType.LOG_OUT_ALL_DEVICES.value,
        PlatformEventType.LOG_OUT.value,
        PlatformEventType.ACCOUNT_DELETED.value,

        // Android Platform Events (we don't send these)
        PlatformEventType.ENTERED_PIP.value,
        PlatformEventType.PLAYBACK_FORWARD.value,
        PlatformEventType.PLAYBACK_REWIND.value,
        PlatformEventType.ENABLE_BACKGROUND_AUDIO.value,
        PlatformEventType.DISABLE_BACKGROUND_AUDIO.value,
        PlatformEventType.ENABLE_LOOP_VIDEO.value,
        PlatformEventType.DISABLE_LOOP_VIDEO.value,
        PlatformEventType.ENABLE_CONTINUOUS_PLAYBACK.value,
        PlatformEventType.DISABLE_CONTINUOUS_PLAYBACK.value,
        PlatformEventType.NEXT_EPISODE.value,

        // Special Platform Event
        PlatformEventType.ATTRIBUTION.value,
    )

    /**
     * Set to `true` to send all video events, including events that can spam analytics.
     * Set to `false` to send only essential video events (including Play, Pause, Error, Seek, Timeupdate, etc).
     */
    var sendAllVideoEvents = false

    /**
     * The service is built on the first trackInternal call, so the first send pays the Gson,
     * OkHttp and Retrofit setup cost. serializeNulls writes null values as JSON null instead of
     * dropping them. In the date pattern the Z is a quoted literal, not a zone offset.
     */
    private val analyticsService: AnalyticsService by lazy {
        val gson = GsonBuilder()
            .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
            .serializeNulls()
            .create()

        // A pool of zero idle connections keeps nothing open between sends, so each request opens
        // a new connection; connect and read each time out after 20 seconds.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(VimeoOttHeadersInterceptor())
            .connectionPool(ConnectionPool(0, 5, TimeUnit.MINUTES))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)

        // With createWithScheduler(Schedulers.io()), every call the service returns subscribes on
        // the io scheduler. The OkHttp builder passes through EnableTls12.onPreApi22 before it is
        // built.
        Retrofit.Builder()
            .baseUrl(AnalyticsService.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(EnableTls12.onPreApi22(okHttpClient).build())
            .build()
            .create(AnalyticsService::class.java)
    }

    /**
     * The result is never null here: either a one-item list or an empty one. isTrackingEnabled is
     * not checked for video events, unlike parsePlatformEvent.
     */
    override fun parseVideoEvent(videoEvent: AnalyticsVideoEvent): List<AnalyticsEvent>? {
        if (sendAllVideoEvents || essentialEventNames.contains(videoEvent.name)) {
            return listOf(videoEvent)
        }

        return listOf()
    }

    /**
     * Platform events are gated only by isTrackingEnabled, not by their name; a disabled state
     * yields an empty list.
     */
    override fun parsePlatformEvent(platformEvent: AnalyticsPlatformEvent): List<AnalyticsEvent>? {
        return if (isTrackingEnabled()) {
            listOf(platformEvent)
        } else {
            listOf()
        }
    }

    /**
     * Every event is cached before any send, so a failed send leaves it stored for a later drain.
     * An empty list still starts a drain and resends whatever remains in the cache.
     */
    override fun track(parsedEvents: List<AnalyticsEvent>) {
        for (analyticsEvent in parsedEvents) {
            AnalyticsEventCacheManager.save(analyticsEvent)
        }

        trackCachedAnalyticsEvents()
    }

    /**
     * Drains the cache one event per queue. Each successful send deletes its event and calls back
     * here for the next one. After a failure the flag is cleared but nothing retries until the
     * next track call. Callers on several threads check and set the flags one at a time.
     */
    private fun trackCachedAnalyticsEvents() = synchronized(Companion) {
        // The check and the set happen together under the lock, so two callers cannot both start a
        // video send. An error while reading the cache clears the flag, and a later track call can
        // try again.
        if (!videoTrackInProgress) {
            videoTrackInProgress = true

            AnalyticsEventCacheManager.getLatestCachedVideoEvent()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = { videoTrackInProgress = false },
                    onSuccess = ::trackInternal
                )
        }

        // The platform queue follows the same rules as the video queue but does not depend on it,
        // so a stuck video send does not hold back platform events.
        if (!platformTrackInProgress) {
            platformTrackInProgress = true

            AnalyticsEventCacheManager.getLatestCachedPlatformEvent()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = { platformTrackInProgress = false },
                    onSuccess = ::trackInternal
                )
        }
    }

    /**
     * platformVersion is overwritten on every send, including a resend of a cached event, by
     * adding a "v" prefix to Branded.ottVersion.
     */
    internal fun trackInternal(event: AnalyticsEvent) {
        event.platformVersion = "v" + Branded.ottVersion
        // On success the event is deleted, then its flag is cleared, then the drain runs again.
        // The flag must be clear before trackCachedAnalyticsEvents runs, or its check would skip
        // the queue and the next cached event would wait for another track call. On error the
        // event stays in the cache and only the flag is cleared.
        analyticsService.sendAnalytics(event.parseToMap())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    when (event) {
                        is AnalyticsVideoEvent -> videoTrackInProgress = false
                        is AnalyticsPlatformEvent -> platformTrackInProgress = false
                    }
                },
                onSuccess = {
                    AnalyticsEventCacheManager.delete(event)

                    when (event) {
                        is AnalyticsVideoEvent -> videoTrackInProgress = false
                        is AnalyticsPlatformEvent -> platformTrackInProgress = false
                    }
                    trackCachedAnalyticsEvents()
                }
            )
    }
}
