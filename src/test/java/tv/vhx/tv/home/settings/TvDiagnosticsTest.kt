package tv.vhx.tv.home.settings

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import java.net.ServerSocket
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.VHXApplication
import tv.vhx.clickText
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.screenText
import tv.vhx.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class TvDiagnosticsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Settings, then Diagnostics, from the TV home. */
    private fun openDiagnostics(): Activity {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Settings")
        Robolectric.buildActivity(TvSettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().clickText("Diagnostics")
        return Robolectric.buildActivity(TvDiagnosticsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun Activity.awaitText(expected: Regex): String {
        repeat(100) {
            idleFor(50)
            val text = screenText().joinToString("\n")
            if (expected in text) return text
            Thread.sleep(50)
        }
        fail("No $expected in ${screenText()}")
        error("unreachable")
    }

    @Test
    fun showsTheDeviceAndTheMeasuredDownloadSpeed() {
        val server = ApiServer().start().pointApp()
        try {
            val text = openDiagnostics().awaitText(Regex("Download speed: \\d+\\.\\d\\d Mbps"))
            assertTrue(text, "Device model: ${Build.MODEL}" in text && "OS version: ${Build.VERSION.RELEASE}" in text)
            assertTrue("GET /speedtest" in server.requests)
        } finally {
            server.stop()
        }
    }

    @Test
    fun showsTheConnectionErrorWhenTheServerIsDown() {
        VHXApplication.preferences.apiBaseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        openDiagnostics().awaitText(Regex("Download speed: Connection issue$"))
    }
}
