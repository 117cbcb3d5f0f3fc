/*
 * Robolectric tests of the consent rules: which purposes the phone and TV dialogs show and report,
 * how buildUsPreferences turns saved choices into preferences, how purpose names and descriptions
 * pick a locale, and where ConsentMainPanelMeasurePolicy places its block and body. The dialog
 * tests share one config of three purposes: essential, which is non-optional with no enabled
 * value; ads, which is disabled; and locked, which is enabled but not editable. Each dialog test
 * opens the dialog through its show function with a callback that captures the reported map, then
 * clicks and reads texts through dialogRoot.
 */
package tv.vhx.ui.compose.consent

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.vhx.ClosedWindows
import tv.vhx.api.models.consent.ConsentPurpose
import tv.vhx.api.models.consent.NativeConfig
import tv.vhx.api.models.consent.localizedDescription
import tv.vhx.api.models.consent.localizedName
import tv.vhx.composeRoot
import tv.vhx.idleFor
import tv.vhx.texts
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {

    @get:Rule
    val windows = ClosedWindows()

    /**
     * Builds a purpose whose only name is English, taken from the kind with its first letter
     * upper-cased, so "ads" is shown as "Ads". It has no description map.
     */
    private fun purpose(kind: String, enabled: Boolean?, editable: Boolean? = true, nonOptional: Boolean = false) =
        ConsentPurpose(kind, enabled, editable, mapOf("en" to kind.replaceFirstChar { it.uppercase() }), null, nonOptional)

    private val config = NativeConfig(
        "gdpr",
        listOf(purpose("essential", null, nonOptional = true), purpose("ads", false), purpose("locked", true, editable = false)),
    )

    @Test
    fun phoneDialogOffersAndReportsOnlyEditablePurposes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var reported: Map<String, Boolean>? = null
        ConsentDialog.show(activity.supportFragmentManager, config) { reported = it }
        idleFor(500)
        val root = dialogRoot(activity)
        root.click("Customize")
        assertTrue(root.texts().containsAll(listOf("Essential", "Ads")))
        assertTrue("Locked" !in root.texts())
        root.click("Ads")
        root.click("Save")
        // Essential is reported true even though its enabled value is null, ads is true because
        // the one click flipped it from false, and locked is left out because it is not editable.
        assertEquals(mapOf("essential" to true, "ads" to true), reported)
    }

    @Test
    fun tvDialogShowsEveryPurposeAndSavesTheEditableOnes() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var reported: Map<String, Boolean>? = null
        TvConsentDialog.show(activity.supportFragmentManager, config) { reported = it }
        idleFor(500)
        val root = dialogRoot(activity)
        assertTrue(root.texts().containsAll(listOf("Essential", "Ads", "Locked")))
        root.click("Save")
        // Nothing was clicked, so ads keeps its false default, and locked is shown but still not
        // reported.
        assertEquals(mapOf("essential" to true, "ads" to false), reported)
    }

    @Test
    fun usPreferencesCoverEveryPurposeAsOptOut() {
        val purposes = listOf(
            purpose("essential", false, nonOptional = true),
            purpose("ads", true),
            purpose("analytics", false),
            purpose("profiling", null),
        )
        // Every purpose gets a value, even those missing from the choices. Essential is true
        // despite its saved false because it is non-optional, ads and analytics are false, and
        // profiling, which has no saved choice and a null default, comes out true.
        assertEquals(
            mapOf("essential" to true, "ads" to false, "analytics" to false, "profiling" to true),
            buildUsPreferences(mapOf("essential" to false, "ads" to false), purposes),
        )
    }

    @Test
    fun localizedNamesFallBackToEnglishThenToTheKind() {
        // The default locale is process-wide, so it is restored in finally for the tests that
        // follow.
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale.FRANCE)
            val both = ConsentPurpose("ads", null, null, mapOf("en" to "Ads", "fr" to "Pubs"), mapOf("en" to "Shown ads"))
            assertEquals("Pubs", both.localizedName)
            assertEquals("Shown ads", both.localizedDescription)
            val none = ConsentPurpose("ads", null, null, mapOf("de" to "Werbung"), null)
            // With neither a French nor an English entry the name falls back to the kind, and a
            // null description map gives an empty string.
            assertEquals("ads", none.localizedName)
            assertEquals("", none.localizedDescription)
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun mainPanelCentersTheBlockUntilTheBodyPushesItUp() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // This is snapshot state, so setting it later recomposes the body box with the new height.
        var bodyHeight by mutableIntStateOf(100)
        var block = Offset.Zero
        var body = Offset.Zero
        activity.setContent {
            // Density 1 makes one dp one pixel, so the asserted offsets read directly in dp.
            CompositionLocalProvider(LocalDensity provides Density(1f)) {
                Layout(
                    content = {
                        Box(Modifier.layoutId("block").size(100.dp, 200.dp).onPlaced { block = it.positionInParent() })
                        Box(Modifier.layoutId("body").width(50.dp).height(bodyHeight.dp).onPlaced { body = it.positionInParent() })
                    },
                    modifier = Modifier.requiredSize(400.dp, 1000.dp),
                    measurePolicy = ConsentMainPanelMeasurePolicy,
                )
            }
        }
        idleFor(500)
        // The body takes at least the 400 below the centered block.
        assertEquals(Offset(150f, 400f), block)
        // The block is centered at ((400 - 100) / 2, (1000 - 200) / 2) = (150, 400), and the body
        // sits just under it at ((400 - 50) / 2, 400 + 200) = (175, 600).
        assertEquals(Offset(175f, 600f), body)
        bodyHeight = 900
        idleFor(500)
        // Robolectric draws no frame, where Compose would measure again: measure now.
        activity.window.decorView.composeRoot()!!.measureAndLayoutForTest()
        // A 900-high body no longer fits in the 400 below a centered block. It sits at 1000 - 900
        // = 100 and the block goes to the top at 0, so the two overlap by 100.
        assertEquals(Offset(150f, 0f), block)
        assertEquals(Offset(175f, 100f), body)
    }
}
