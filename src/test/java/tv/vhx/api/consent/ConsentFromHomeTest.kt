/*
 * Launches HomeActivity under Robolectric against ApiServer and drives the consent banner in both
 * the phone and television layouts, checking what the server stores and the SDK status
 * ConsentController reaches. The banner is found by its fragment tag "ConsentDialog", and its
 * Compose root is clicked by text. stored() then waits for the server's user_cookies entry for
 * this device, and awaitStatus waits until sdkStatus is Ready with exactly the expected SDK map.
 * Many tests edit the server's consent JSON or the app's shared preferences before launching, so
 * the settings they need are in place before the app reads them.
 */
package tv.vhx.api.consent

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import com.ketch.android.KetchSdk
import com.npaw.analytics.Collector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.vhx.ClosedWindows
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.lists.click
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.server.collectorEvents
import tv.vhx.texts
import tv.vhx.ui.compose.consent.ConsentDialog
import tv.vhx.ui.compose.consent.TvConsentDialog
import tv.vhx.ui.compose.consent.click
import tv.vhx.ui.compose.consent.dialogRoot

/** The consent jobs, from the app's start against the stand-in server (site 1: essential, analytics, advertising). */
@RunWith(RobolectricTestRunner::class)
class ConsentFromHomeTest {

    /**
     * Closes the windows each test leaves open, so their Compose roots stop drawing into later
     * tests.
     */
    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /**
     * Both getters read the server's site data again on every use, so edits made before launch are
     * what the app fetches.
     */
    private val consent get() = server.site().getAsJsonObject("consent")
    private val native get() = consent.getAsJsonObject("banner_config").getAsJsonObject("native")

    /**
     * Idles 500 ms, then polls in 500 ms looper steps with a 20 ms pause, for at most 200 steps,
     * keeping the first non-null result; runUntil either returns after a non-null result or
     * throws, so found is set by then.
     */
    private fun <T> await(what: () -> T?): T {
        var found: T? = null
        idleFor(500)
        runUntil(step = 500, pause = 20, steps = 200, timedOut = { "Timed out" }) { what()?.also { found = it } != null }
        return found!!
    }

    private fun launch(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Waits for the dialog fragment first, then takes the dialog's Compose root.
     */
    private fun banner(activity: HomeActivity = launch()) =
        await { activity.supportFragmentManager.findFragmentByTag("ConsentDialog")?.let { dialogRoot(activity) } }

    /** The preferences the server keeps for this device, checking the consent type they came with. */
    private fun stored(consentType: String = "gdpr"): Map<String, Boolean> {
        // Waits until the server holds a cookie entry for this device's id.
        val cookies = await { consent.getAsJsonObject("user_cookies").getAsJsonObject(VHXApplication.preferences.deviceId) }
        assertEquals(consentType, cookies["consent_type"].asString)
        assertEquals("clicked_banner", cookies["method_of_consent"].asString)
        return cookies.getAsJsonObject("preferences").entrySet().associate { it.key to it.value.asBoolean }
    }

    /**
     * The whole map must match, so a status with extra or differing SDKs keeps the wait going.
     */
    private fun awaitStatus(vararg sdks: Pair<String, Boolean>) =
        await { (ConsentController.sdkStatus.value as? SdkStatusState.Ready)?.takeIf { it.sdks == sdks.toMap() } }

    @Test
    fun phoneCustomizeToggleAndSave() {
        val activity = launch()
        val banner = banner(activity)
        // Customize reveals the toggles; Analytics is switched on and Advertising left off.
        banner.click("Customize")
        banner.click("Analytics")
        banner.click("Save")
        assertEquals(mapOf("essential" to true, "analytics" to true, "advertising" to false), stored())
        // Analytics alone turns on sentry and npaw; branch and vimeo_platform_events stay off.
        awaitStatus("sentry" to true, "npaw" to true, "branch" to false, "vimeo_platform_events" to false)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
    }

    @Test
    fun acceptAllThenMyListsScreenEventReachesTheCollectorAndTheSdkOnce() {
        val activity = launch()
        banner(activity).click("Accept all")
        awaitStatus("sentry" to true, "npaw" to true, "branch" to true, "vimeo_platform_events" to true)
        // Cleared so only events after the Library click are counted.
        Collector.clear()
        activity.click("Library")
        // Waits for exactly one event on each side; a second one would keep the pair off (1, 1)
        // until the wait times out.
        await { myListEvents().takeIf { it == (1 to 1) } }
    }

    /** The My List screen events the collector and the video-analytics SDK have received. */
    private fun myListEvents() = server.collectorEvents.count { it["screenName"]?.asString == "my_list" } to
        Collector.events.count { it.params["page"] == "Watch List" }

    @Test
    fun phoneAcceptAllThenSignInReadsTheStoredCookies() {
        banner().click("Accept all")
        assertEquals(mapOf("essential" to true, "analytics" to true, "advertising" to true), stored())
        awaitStatus("sentry" to true, "npaw" to true, "branch" to true, "vimeo_platform_events" to true)
        VHXApplication.preferences.userId = "ada"
        // Signing in makes the app ask again for the SDK status with the device id, and the answer
        // still matches the stored choice.
        await { server.requests.firstOrNull { it.startsWith("GET /sites/1/consent/sdk_status?device_id=") } }
        awaitStatus("sentry" to true, "npaw" to true, "branch" to true, "vimeo_platform_events" to true)
    }

    @Test
    fun phoneRejectAllGoesToTheOptOutStepWhileAPurposeIsOptional() {
        val activity = launch()
        val banner = banner(activity)
        // With an optional purpose, Reject all first shows an opt-out step instead of saving.
        banner.click("Reject all")
        assertTrue("Opt out" in banner.texts())
        banner.click("Cancel")
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
        // Cancelling stores nothing on the server.
        assertEquals(0, consent.getAsJsonObject("user_cookies").size())
    }

    @Test
    fun phoneRejectAllWithOnlyNonOptionalPurposesThenMyListReachesNoAnalytics() {
        // Marking every purpose non_optional makes Reject all save all three as false at once.
        native.getAsJsonArray("purposes").forEach { it.asJsonObject.addProperty("non_optional", true) }
        val activity = launch()
        banner(activity).click("Reject all")
        assertEquals(mapOf("essential" to false, "analytics" to false, "advertising" to false), stored())
        awaitStatus("sentry" to false, "npaw" to false, "branch" to false, "vimeo_platform_events" to false)
        Collector.clear()
        activity.click("Library")
        // Three seconds of looper time for any event to arrive; none should.
        idleFor(3000)
        assertEquals(0 to 0, myListEvents())
    }

    @Test
    fun usConfigSave() {
        // The "us" type brings its own banner text and is stored with the cookies.
        native.addProperty("consent_type", "us")
        val banner = banner()
        assertTrue("Your privacy choices" in banner.texts())
        banner.click("Customize")
        banner.click("Advertising")
        banner.click("Save")
        assertEquals(mapOf("essential" to true, "analytics" to false, "advertising" to true), stored("us"))
    }

    @Test
    @Config(qualifiers = "television")
    fun tvSave() {
        // The television banner shows the toggles directly, with no Customize step.
        val banner = banner()
        banner.click("Analytics")
        banner.click("Save")
        assertEquals(mapOf("essential" to true, "analytics" to true, "advertising" to false), stored())
    }

    @Test
    @Config(qualifiers = "television")
    fun tvAcceptAll() {
        banner().click("Accept all")
        assertEquals(mapOf("essential" to true, "analytics" to true, "advertising" to true), stored())
    }

    @Test
    @Config(qualifiers = "television")
    fun tvRejectAll() {
        banner().click("Reject all")
        assertEquals(mapOf("essential" to false, "analytics" to false, "advertising" to false), stored())
    }

    /** The banner's activity is saved and restored as in a new process, where [dialog]'s static config is gone. */
    private fun restoredInANewProcess(dialog: Class<*>) {
        // The first activity must show the banner before its state is saved.
        val first = Robolectric.buildActivity(HomeActivity::class.java).setup()
        banner(first.get())
        val state = Bundle().also { first.pause().stop().saveInstanceState(it) }
        // Clears the dialog class's static config field by reflection, as a new process would have
        // it.
        dialog.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        // The new activity is built from the saved state and, once idle, must have no banner left.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup(state).get()
        idleFor(500)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
    }

    @Test
    fun phoneBannerRestoredWithoutItsConfigCloses() = restoredInANewProcess(ConsentDialog::class.java)

    @Test
    @Config(qualifiers = "television")
    fun tvBannerRestoredWithoutItsConfigCloses() = restoredInANewProcess(TvConsentDialog::class.java)

    @Test
    fun vendorConfigStartsTheSdkWithTheIdentities() {
        // A ketch provider in the banner config replaces the built-in banner.
        consent.add("banner_config", JsonParser.parseString(
            """{"provider": "ketch", "ketch": {"organization_code": "org", "property_code": "tv_app", "environment_code": "production"}}"""))
        VHXApplication.preferences.userId = "ada"
        val activity = launch()
        val ketch = await { KetchSdk.last?.takeIf { it.loaded && it.propertyCode == "tv_app" } }
        // The account identity reads "1_ada" for user ada on site 1.
        assertEquals(mapOf("device_id" to ConsentController.deviceId, "account_id" to "1_ada"), ketch.identities)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
    }

    @Test
    fun failedConfigFetchShowsNoDialogAndLeavesTheAppUsable() {
        // Without banner_config the config request fails: every SDK stays off, no dialog is shown
        // and the home still shows "VHX".
        consent.remove("banner_config")
        val activity = launch()
        await { server.requests.firstOrNull { "banner_config" in it } }
        awaitStatus("sentry" to false, "npaw" to false, "branch" to false, "vimeo_platform_events" to false)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
        assertTrue("VHX" in activity.screenText())
    }

    @Test
    fun storedChoicesDecideTheStatusAndTheBannerIsNotShownAgain() {
        // Stored logged-out choices lack advertising, so branch is off and the banner is skipped.
        VHXApplication.context.getSharedPreferences("consent", Context.MODE_PRIVATE).edit()
            .putString("logged_out_preferences", """{"essential": true, "analytics": true}""").commit()
        val activity = launch()
        awaitStatus("sentry" to true, "npaw" to true, "branch" to false, "vimeo_platform_events" to false)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConsentDialog"))
    }

    @Test
    fun qaSettingsShowEachStatusInADialog() {
        // The QA flag makes the app show the SDK status in an AlertDialog listing enabled and
        // disabled SDKs with their counts.
        VHXApplication.context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("qa_settings_enabled", true).commit()
        launch()
        val dialog = await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull() }
        assertEquals("Enabled (0):\n\n\nDisabled (4):\nsentry\nnpaw\nbranch\nvimeo_platform_events", shadowOf(dialog).message)
    }
}
