/*
 * Robolectric tests of the subscription steps. They cover opening the steps from the phone home's
 * Subscribe, loading products, the retry dialog when loading fails, and what a tapped plan reports
 * to the third-party analytics stub and to the collector on the ApiServer, with the billing stub
 * either cancelling or completing the purchase. Products load only after a package named
 * com.android.vending is installed; without it the load fails. The billing stub's response and
 * purchases are static, so they are reset after each test, and analytics events are cleared before
 * each test.
 */
package tv.vhx.ui.subscription

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.android.billingclient.api.BillingClient
import com.thirdparty.analytics.ThirdPartyAnalytics
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tv.vhx.ClosedWindows
import tv.vhx.api.consent.ConsentController
import tv.vhx.api.consent.SdkStatusState
import tv.vhx.clickText
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.screenText
import tv.vhx.server.ApiServer
import tv.vhx.server.collectorEvents

@RunWith(RobolectricTestRunner::class)
class SubscriptionStepsTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearEvents() = ThirdPartyAnalytics.clear()

    @After
    fun unpaid() {
        // Static stub state outlives a test, so cancelling is restored as the default for the next
        // one.
        BillingClient.purchaseResponse = BillingClient.USER_CANCELED
        BillingClient.purchases.clear()
    }

    private fun installStore() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })

    /** Subscribe on the phone home, then the steps screen. */
    private fun openSubscription(): SubscriptionActivity {
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().clickText("Subscribe")
        // Subscribe only records the started intent, so that intent is fed into a second activity
        // controller to build the steps screen.
        return Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Loading means a visible ProgressBar tagged loading; a missing view or any other view type
     * counts as not loading.
     */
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
        // This is checked before idleFor, so the spinner is seen while the second load is still
        // pending.
        assertTrue(steps.isLoading())
        idleFor()
        assertTrue(steps.screenText().toString(), "Monthly: $4.99" in steps.screenText())
    }

    @Test
    fun aTappedPlanIsReportedAndTheUnpaidStoreLeavesTheGateAsItWas() {
        installStore()
        app.getSharedPreferences("consent", Context.MODE_PRIVATE).edit() // a saved choice enabling the first party's events
            .putString("logged_out_preferences", """{"analytics": true, "advertising": true}""").commit()
        val steps = openSubscription()
        // The tap comes only after the consent SDK reports Ready.
        runUntil { ConsentController.sdkStatus.value is SdkStatusState.Ready }
        steps.clickText("Yearly: $49.99")
        assertEquals(listOf("add_to_cart", "begin_checkout"), ThirdPartyAnalytics.events.map { it.name })
        // Both events carry the yearly price, 49.99 in USD.
        assertEquals(listOf(49.99 to "USD", 49.99 to "USD"), ThirdPartyAnalytics.events.map { it.params["value"] to it.params["currency"] })
        runUntil { server.collectorEvents.size == 2 }
        // The names are compared as a set, so the order of the two collector events is not
        // checked.
        assertEquals(setOf("subscribe_tapped", "purchase_started"), server.collectorEvents.map { it["name"].asString }.toSet())
        // With the purchase cancelled, the screen stays on the plans and shows the failure note
        // alongside the yearly plan.
        assertTrue(steps.screenText().toString(), "The purchase was not completed." in steps.screenText())
        assertTrue("Yearly: $49.99" in steps.screenText())
    }

    @Test
    fun aPaidPlanWithATrialSendsTheConversionAndShowsSubscribed() {
        installStore()
        BillingClient.purchaseResponse = BillingClient.OK
        val steps = openSubscription()
        steps.clickText("Yearly: $49.99")
        // A completed purchase adds subscribe, purchase and start_trial after the two tap events,
        // in that order.
        assertEquals(listOf("add_to_cart", "begin_checkout", "subscribe", "purchase", "start_trial"), ThirdPartyAnalytics.events.map { it.name })
        assertTrue(steps.screenText().toString(), "You are subscribed." in steps.screenText())
    }
}
