package tv.vhx.tv.home.settings

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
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

@RunWith(RobolectricTestRunner::class)
class TvDiagnosticsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Settings, then Diagnostics, from the TV home. */
    private fun openDiagnostics(speedTestUrl: String): Activity {
        VHXApplication.preferences.speedTestUrl = speedTestUrl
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
        val released = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/speedtest") { exchange ->
                released.await()
                exchange.sendResponseHeaders(200, 1_000_000)
                exchange.responseBody.use { it.write(ByteArray(1_000_000)) }
            }
            start()
        }
        try {
            val diagnostics = openDiagnostics("http://127.0.0.1:${server.address.port}/speedtest")
            diagnostics.awaitText(Regex("Download speed: Calculating…"))
            released.countDown()
            val text = diagnostics.awaitText(Regex("Download speed: \\d+\\.\\d\\d Mbps"))
            assertTrue(text, "Device model: ${Build.MODEL}" in text && "OS version: ${Build.VERSION.RELEASE}" in text)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun showsTheConnectionErrorWhenTheServerIsDown() {
        val closedPort = ServerSocket(0).use { it.localPort }
        openDiagnostics("http://127.0.0.1:$closedPort/speedtest").awaitText(Regex("Download speed: Connection issue$"))
    }
}
