/*
 * Sends events through AnalyticsClient.sendEvent and product taps through AnalyticsIntegration,
 * then checks where each one lands: the first-party collector on ApiServer (collectorEvents), the
 * video-analytics Collector and ThirdPartyAnalytics. Before each test both SDK recorders are
 * cleared, consent is initialized and all three purposes are granted, and the test waits until the
 * SDK status has been answered. A consent choice is made by writing the logged-out preferences
 * JSON straight into the "consent" shared preferences and asking ConsentController for the status
 * again. Purchase events depend on the product tapped last, so each tap must come before the event
 * that reports it.
 */
package tv.vhx.api.analytics

import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.npaw.analytics.Collector
import com.thirdparty.analytics.ThirdPartyAnalytics
import com.valrebex.player.core.VideoEventType
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsIntegration.PurchaseContext
import tv.vhx.api.consent.ConsentController
import tv.vhx.api.consent.SdkStatusState
import tv.vhx.api.models.product.InAppProduct
import tv.vhx.runUntil
import tv.vhx.server.ApiServer
import tv.vhx.server.collectorEvents

/** Through AnalyticsClient as VHXApplication registers it, with a consent granting every purpose; sends run on the test's thread. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * A JUnit rule, so its setup and teardown run around each test.
     */
    @get:Rule
    val server = ApiServer()

    @Before
    fun sendInline() {
        // With the io scheduler replaced by trampoline, work subscribed on io runs to its end
        // before sendEvent returns, so the asserts see it; reset() in @After puts the scheduler
        // back.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Both recorders are static and would otherwise keep the previous test's events.
        Collector.clear()
        ThirdPartyAnalytics.clear()
        ConsentController.initialize()
        choose("essential", "analytics", "advertising")
    }

    /** Saves a choice granting [purposes] and fetches the SDK status again, which is Loading until the server [answer]s. */
    private fun choose(vararg purposes: String, answer: Boolean = true) {
        // Each purpose is mapped to true, for example {"analytics":true}; commit writes it before
        // updateSdkStatus reads it.
        VHXApplication.context.getSharedPreferences("consent", Context.MODE_PRIVATE).edit()
            .putString("logged_out_preferences", Gson().toJson(purposes.associateWith { true })).commit()
        ConsentController.updateSdkStatus()
        // Runs the main-looper work posted by the status update.
        shadowOf(Looper.getMainLooper()).idle()
        // With answer false the caller holds the server's data, so waiting here would only time
        // out.
        if (answer) runUntil { ConsentController.sdkStatus.value != SdkStatusState.Loading }
    }

    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * The display price is "$" followed by the number, 49.99 giving "$49.99", and null when there
     * is no price; the name is "Plan " plus the id.
     */
    private fun tap(id: String, price: Double?, context: PurchaseContext, trialPeriod: Int? = null, rentalDays: Long? = null) =
        AnalyticsIntegration.onProductTapped(InAppProduct(id, "Plan $id", price?.let { "$$it" }, price, "USD", trialPeriod, rentalDays), context)

    /**
     * A Collector event in the "app" category with string parameters.
     */
    private fun app(name: String, vararg params: Pair<String, String>) = Collector.Event("app", name, mapOf(*params))

    @Test
    fun aScreenAndAVideoEventReachTheCollectorOnceWithoutTheExcludedFields() {
        // The row and section given here are expected to be dropped, leaving name, screenName and
        // platformVersion.
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.BROWSE, row = 2, section = "Featured")
        AnalyticsClient.sendEvent(VideoEventType.PLAY, 101)
        val events = server.collectorEvents
        assertEquals(listOf("screen", "play"), events.map { it["name"].asString })
        assertEquals(setOf("name", "screenName", "platformVersion"), events[0].keySet())
        assertEquals(listOf("v1.0.0", "v1.0.0"), events.map { it["platformVersion"].asString })
        assertEquals(101L, events[1]["itemId"].asLong)
    }

    @Test
    fun aFailedSendStaysCachedAndTheNextTrackSendsIt() {
        // The port is kept so the server comes back at the same URL the client posts to.
        val port = URI(server.url).port
        server.stop()
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.SEARCH)
        server.start(port)
        // The failed screen event is not sent again on its own.
        assertEquals(0, server.collectorEvents.size)
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.LIBRARY)
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.VIDEO)
        // The cached search event goes out after the library event whose send triggered it.
        assertEquals(listOf("library", "search", "video"), server.collectorEvents.map { it["screenName"].asString })
    }

    @Test
    fun eventsTheFirstPartyExcludesAreNotSentButReachTheOthers() {
        // Neither of these events reaches the first-party collector; the Collector gets only the
        // focus event, with each value as a string.
        AnalyticsClient.sendEvent(PlatformEventType.CONTENT_FOCUS_IN, Screen.LIBRARY, 5, row = 1, column = 2, section = "Mine", rowPositionOfSection = 3)
        AnalyticsClient.sendEvent(VideoEventType.SUBTITLES_ENABLED, 5)
        assertEquals(0, server.collectorEvents.size)
        assertEquals(listOf(app("Content Focus In", "Section" to "Mine", "Section Order" to "3", "Column" to "2", "Row" to "1", "Content ID" to "5")),
            Collector.events)
    }

    @Test
    fun aConversionWithATrialSendsSubscribePurchaseAndFreeTrial() {
        tap("yearly", 49.99, PurchaseContext.Subscription, trialPeriod = 7)
        AnalyticsClient.sendEvent(PlatformEventType.CONVERSION)
        // A 7-day trial adds start_trial after subscribe and purchase.
        assertEquals(listOf("subscribe", "purchase", "start_trial"), ThirdPartyAnalytics.events.map { it.name })
        assertEquals(mapOf("value" to 49.99, "currency" to "USD", "item_id" to "yearly", "item_name" to "Plan yearly",
            "item_category" to "subscription", "content_type" to "subscription", "platform" to "android"), ThirdPartyAnalytics.events[0].params)
        assertEquals(listOf(app("Purchase Completed", "Price" to "$49.99", "Currency" to "USD", "Type" to "subscription", "Term" to "yearly",
            "Product SKU" to "yearly")), Collector.events)
    }

    @Test
    fun mappedPlatformEventsReachTheVideoAnalyticsSdk() {
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.BROWSE, section = "Featured")
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.MY_LIST)
        AnalyticsClient.sendEvent(PlatformEventType.NEXT_EPISODE, Screen.VIDEO, 101, nextVideoId = 102)
        AnalyticsClient.sendEvent(PlatformEventType.ACCOUNT_DELETED)
        assertEquals(listOf(
            app("navigation", "page" to "Featured"),
            app("navigation", "page" to "Watch List"),
            app("Next Episode Played", "Original Video ID" to "101", "Next Video ID" to "102"),
            app("Account Deleted"),
        ), Collector.events)
    }

    @Test
    fun thePaymentTermComesFromTheContextThenTheProductAndFailsOtherwise() {
        // A rental reports content_type "purchase"; a reactivation tap followed by
        // SUBSCRIBE_TAPPED reports add_to_cart as "subscription".
        tap("film", 3.99, PurchaseContext.Rent)
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_COMPLETED)
        tap("monthly", 4.99, PurchaseContext.Reactivation)
        AnalyticsClient.sendEvent(PlatformEventType.SUBSCRIBE_TAPPED)
        tap("other", 4.99, PurchaseContext.Subscription, trialPeriod = 7)
        AnalyticsClient.sendEvent(PlatformEventType.CONVERSION) // no term: nothing, not even the trial
        tap("monthly", null, PurchaseContext.Subscription)
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED) // no price
        // Only two third-party events: the term-less and price-less taps send nothing there.
        assertEquals(listOf("purchase" to "purchase", "add_to_cart" to "subscription"),
            ThirdPartyAnalytics.events.map { it.name to it.params["content_type"] })
        // The failing third party keeps the event from no one else.
        assertEquals(listOf("purchase_completed", "subscribe_tapped", "conversion", "purchase_started"), server.collectorEvents.map { it["name"].asString })
    }

    @Test
    fun platformEventsGoOnlyToTheSdksTheAnsweredStatusNamesAsEnabled() {
        // Edits to this object change what the server answers from then on.
        val consent = server.site().getAsJsonObject("consent")
        fun myList(): Pair<Int, Int> {
            AnalyticsClient.sendEvent(PlatformEventType.SCREEN, Screen.MY_LIST)
            return server.collectorEvents.size to Collector.events.size
        }
        // While this lock is held the status stays Loading, so My List reaches neither recipient.
        synchronized(server.data) { // the server answers nothing while the test holds its data
            choose("analytics", answer = false)
            assertEquals(0 to 0, myList()) // loading
        }
        // Leaving the block lets the server answer the pending status request.
        runUntil { ConsentController.sdkStatus.value != SdkStatusState.Loading }
        assertEquals(0 to 1, myList()) // analytics alone: the video-analytics SDK alone
        // Without "sdks" the answer fails and the status becomes Error, yet the Collector still
        // gets the event.
        consent.remove("sdks")
        choose("essential", "analytics")
        assertEquals(SdkStatusState.Error, ConsentController.sdkStatus.value)
        assertEquals(0 to 1, myList()) // failed
        // An empty "sdks" object names no SDK, with the same counts as the failed case.
        consent.add("sdks", JsonObject())
        choose("essential", "analytics")
        assertEquals(0 to 1, myList()) // no key
    }

    @Test
    fun mapperDefaults() {
        // With no position or item, Section and Content ID become "null" and the positions become
        // "1".
        AnalyticsClient.sendEvent(PlatformEventType.CONTENT_FOCUS_IN) // no position, no item
        tap("other", 4.99, PurchaseContext.Subscription)
        AnalyticsClient.sendEvent(PlatformEventType.SUBSCRIBE_TAPPED) // not a plan: nothing
        tap("film", 3.99, PurchaseContext.Rent)
        // A rental with no period gets the term "0-day rental".
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_COMPLETED) // no rental period
        tap("monthly", 4.99, PurchaseContext.Subscription, trialPeriod = 7)
        // A monthly plan with a trial reports Free trial "true".
        AnalyticsClient.sendEvent(PlatformEventType.SUBSCRIBE_TAPPED)
        assertEquals(listOf(
            app("Content Focus In", "Section" to "null", "Section Order" to "1", "Column" to "1", "Row" to "1", "Content ID" to "null"),
            app("Purchase Completed", "Price" to "$3.99", "Currency" to "USD", "Type" to "rental", "Term" to "0-day rental", "Product SKU" to "film"),
            app("Subscription Plan Selected", "Term" to "monthly", "Free trial" to "true"),
        ), Collector.events)
    }
}
