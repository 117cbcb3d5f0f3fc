/*
 * A smoke test: it builds HomeActivity through setup, drains the main looper so posted work runs,
 * and checks that VHX appears among the screen's texts, printing them all if it does not.
 */
package tv.vhx.home

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.vhx.ClosedWindows
import tv.vhx.screenText

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @get:Rule
    val windows = ClosedWindows()

    @Test
    fun launcherShowsTheFirstScreen() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screenText().toString(), "VHX" in activity.screenText())
    }
}
