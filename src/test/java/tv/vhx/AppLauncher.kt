package tv.vhx

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.drawToBitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.vhx.home.HomeActivity
import tv.vhx.lists.waitFor
import tv.vhx.server.ApiServer
import java.io.File

/**
 * Starts the app the way this machine can (README: "Start the app"): HomeActivity through
 * VHXApplication under Robolectric, with the app pointed at the stand-in API server (stubs/server);
 * prints the text on its screen and saves target/screen.png.
 * Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val server = ApiServer().start().pointApp()
        println("API stand-in: ${server.url}")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.waitFor { activity.findViewById<View>(R.id.browse_cell_title)?.isShown == true } // the home's rows
        println("Screen text: " + activity.screenText().joinToString(" | "))
        val png = File("target/screen.png")
        png.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        server.stop()
    }
}
