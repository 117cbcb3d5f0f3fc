/*
 * Opens the TV settings and diagnostics screens from the TV home, building each activity from the
 * intent the previous one started. Tests that need a server start their own ApiServer and stop it
 * in finally, so it stops even when an assertion fails. Dialog and text checks poll with runUntil,
 * because server responses arrive on other threads.
 */
package tv.vhx.tv.home.settings

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.vhx.ClosedWindows
import tv.vhx.VHXApplication
import tv.vhx.clickText
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class TvSettingsTest {

    @get:Rule
    val windows = ClosedWindows()

    private val app = RuntimeEnvironment.getApplication()

    /** Settings from the TV home. */
    private fun openSettings(): TvSettingsActivity {
        // The leanback feature is set before home is built, so home leads to the TV settings.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Settings")
        return Robolectric.buildActivity(TvSettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun openDiagnostics(): Activity {
        openSettings().clickText("Diagnostics")
        return Robolectric.buildActivity(TvDiagnosticsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Clicks [button] in the latest dialog once it shows it (the delete request answers on another thread). */
    private fun clickInDialog(button: String) {
        // Idles first, then retries with a step and pause of 50 over up to 100 steps. runCatching
        // turns a missing dialog, window or button into another try rather than a failure.
        idleFor(50)
        runUntil(step = 50, pause = 50, steps = 100, timedOut = { "No dialog shows $button" }) {
            runCatching { ShadowDialog.getLatestDialog().window!!.decorView.clickText(button) }.isSuccess
        }
    }

    private fun Activity.awaitText(expected: Regex): String {
        idleFor(50)
        // The texts are joined with newlines. Without the multiline flag, a regex $ matches only
        // at the end of the joined text.
        runUntil(step = 50, pause = 50, steps = 100, timedOut = { "No $expected in ${screenText()}" }) { expected in screenText().joinToString("\n") }
        return screenText().joinToString("\n")
    }

    @Test
    fun showsTheDeviceAndTheMeasuredDownloadSpeed() {
        val server = ApiServer().start().pointApp()
        try {
            // The speed must show two decimal places.
            val text = openDiagnostics().awaitText(Regex("Download speed: \\d+\\.\\d\\d Mbps"))
            assertTrue(text, "Device model: ${Build.MODEL}" in text && "OS version: ${Build.VERSION.RELEASE}" in text && "App version: 1.0.0" in text)
            // The measured speed has to come from a request to /speedtest.
            assertTrue("GET /speedtest" in server.requests)
        } finally {
            server.stop()
        }
    }

    @Test
    fun showsTheConnectionErrorWhenTheServerIsDown() {
        // ServerSocket(0) takes a free port and closes it again, so nothing listens there and
        // every request fails to connect.
        VHXApplication.preferences.apiBaseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        // The trailing $ makes the connection message the last text on screen.
        openDiagnostics().awaitText(Regex("Download speed: Connection issue$"))
    }

    @Test
    fun deleteAccountCancelKeepsItAndConfirmDeletesItOnTheServerThenSignsOutAndRestarts() {
        val server = ApiServer().start().pointApp()
        try {
            VHXApplication.preferences.userId = "ada"
            val settings = openSettings()
            settings.clickText("Delete account")
            clickInDialog("Cancel")
            // Cancel closes the dialog without leaving its fragment behind.
            assertNull(settings.supportFragmentManager.findFragmentByTag("delete_account"))
            settings.clickText("Delete account")
            // Confirm, then acknowledge the completion dialog.
            clickInDialog("Delete account")
            clickInDialog("OK")
            val ada = server.customer("ada")
            // Exactly one DELETE request reached the server.
            assertEquals(listOf("DELETE /me"), server.requests.filter { it.startsWith("DELETE") })
            assertTrue(ada["deleted"].asBoolean)
            // The stored user id is cleared and home is started again.
            assertNull(VHXApplication.preferences.userId)
            assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }
}
