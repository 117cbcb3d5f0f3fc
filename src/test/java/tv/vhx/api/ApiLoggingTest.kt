/*
 * Checks which failed responses the API client logs under ApiLoggingInterceptor's tag, and how
 * stored purchases decide whether an item is locked, with every request answered by ApiServer. The
 * logging tests make calls as one customer or signed out, then read the Robolectric log captured
 * for that tag, so only responses counted as errors show up there. The status rules are also
 * checked directly through isHttpError, which takes a request path and a status code, so the same
 * code can count or not depending on the path.
 */
package tv.vhx.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.client.remote.interceptors.ApiLoggingInterceptor
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.interactors.logs.ApiLoggingInteractor.isHttpError
import tv.vhx.server.ApiServer
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext

@RunWith(RobolectricTestRunner::class)
class ApiLoggingTest {

    /**
     * Used as a JUnit rule, so its setup and teardown run around each test.
     */
    @get:Rule
    val server = ApiServer()

    private val site = VimeoOTTApiClient.SiteApiClient()

    /**
     * Messages Robolectric captured for the interceptor's tag, in the order they were logged.
     */
    private fun loggedErrors() = ShadowLog.getLogsForTag(ApiLoggingInterceptor.TAG).map { it.msg }

    @Test
    fun theClientLogsTheResponsesCountedAsErrors() {
        VHXApplication.preferences.userId = "ben"
        site.video(102).get().blockingGet()
        // runCatching keeps an expected failure from ending the test; of the 403, 404 and 401
        // below, only the 404 is expected in the log.
        runCatching { site.video(102).delivery().blockingGet() } // 403: Ben may not watch it, as expected
        runCatching { site.collection(999).get().blockingGet() } // 404
        // Signed out, so the offline-content call gets the 401.
        VHXApplication.preferences.clearUser()
        runCatching { VimeoOTTApiClient.offlineContentApi.countOfflineVideos().blockingGet() } // 401
        // One message, formatted as status, method and path.
        assertEquals(listOf("HTTP 404 GET /collections/999"), loggedErrors())
    }

    @Test
    fun aDelivery403IsAnErrorOnlyWhenTheStoredVideoCanBeWatched() {
        VHXApplication.preferences.userId = "ada"
        // Of the three delivery calls, only the one made after a purchase is kept locally must be
        // logged.
        runCatching { site.video(201).delivery().blockingGet() } // not stored yet
        site.video(201).get().blockingGet()
        runCatching { site.video(201).delivery().blockingGet() } // stored, no purchase kept here
        VimeoOTTLocalStorage.PurchaseStorage.put(201, PurchaseInfo(201, "purchase")) // a purchase the server no longer has
        runCatching { site.video(201).delivery().blockingGet() }
        assertEquals(listOf("HTTP 403 GET /videos/201/delivery"), loggedErrors())
    }

    @Test
    fun accessFollowsTheCustomersStoredPurchases() {
        // Fetches the video and its parent collection, wraps them in an ItemContext and reads
        // isLocked.
        fun locked(videoId: Long, parentId: Long) = ItemContext(site.video(videoId).get().blockingGet(),
            ContextParent.from(site.collection(parentId).get().blockingGet())).isLocked
        assertFalse(locked(101, 11)) // free
        VHXApplication.preferences.userId = "ada"
        assertTrue(locked(102, 11))
        val purchases = VimeoOTTApiClient.UserApiClient().purchasesApi
        // Fetching a purchase is what stores it locally, so the locks checked below change only
        // after these two calls.
        purchases.item(10).blockingGet() // the series holding season 11
        purchases.item(20).blockingGet() // a rental that has expired
        assertFalse(locked(102, 11))
        // Video 201 stays locked: its parent 20 was fetched as a purchase, but the rental has
        // expired.
        assertTrue(locked(201, 20))
        VHXApplication.preferences.userId = "ben"
        // Another customer does not inherit Ada's stored purchases.
        assertTrue(locked(102, 11))
    }

    @Test
    fun statusRules() {
        assertFalse(isHttpError("/oauth/token", 400))
        assertTrue(isHttpError("/videos/1/up_next", 400))
        assertTrue(isHttpError("/oauth/token", 401))
        assertFalse(isHttpError("/me/purchases", 401))
        assertTrue(isHttpError("/videos/1/comments", 403))
        assertFalse(isHttpError("/videos/99999999999999999999/delivery", 403))
        assertFalse(isHttpError("/customers/find_by_email", 404))
        assertFalse(isHttpError("/login", 405))
        assertTrue(isHttpError("/logout", 405))
        // Of the server-side statuses, 503 is not counted while 500 is; a 304 is not counted
        // either.
        assertFalse(isHttpError("/hubs", 503))
        assertFalse(isHttpError("/hubs", 304))
        assertTrue(isHttpError("/hubs", 500))
    }
}
