package tv.vhx.ui.subscription

import android.app.AlertDialog
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tv.vhx.clickText
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.screenText

@RunWith(RobolectricTestRunner::class)
class SubscriptionStepsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun installStore() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })

    /** Subscribe on the phone home, then the steps screen. */
    private fun openSubscription(): SubscriptionActivity {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Subscribe")
        return Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun SubscriptionActivity.isLoading() =
        window.decorView.findViewWithTag<View>("loading")?.let { it is ProgressBar && it.isShown } == true

    @Test
    fun theProductsLoadAndTheNextStepShowsThem() {
        installStore()
        val steps = openSubscription()
        assertFalse(steps.isLoading())
        assertTrue(steps.screenText().toString(), "Monthly: $4.99" in steps.screenText())
        assertTrue("Yearly: $49.99" in steps.screenText())
    }

    @Test
    fun aFailedLoadShowsTheRetryDialogWhoseRetryLoadsAgainShowingLoading() {
        val steps = openSubscription()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Connection issue", shadowOf(dialog).title.toString())
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(steps.isLoading())

        installStore()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).runOneTask() // the dialog hands the click on through its handler
        assertTrue(steps.isLoading())
        idleFor()
        assertTrue(steps.screenText().toString(), "Monthly: $4.99" in steps.screenText())
    }
}
