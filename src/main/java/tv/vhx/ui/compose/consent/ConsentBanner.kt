/*
 * Two consent banners: a phone one with links and a TV one that also lists every purpose. Both
 * share the title and message texts chosen by whether the config is the US one. Colors come from
 * LocalConsentColors. The panel pieces come from ConsentCustomize.kt: PanelTitle, PolicyLink and
 * PurposeRow. The banners hold no result themselves. Each button calls back and leaves the choice
 * to the caller, except the TV switches, which keep their state here until Save.
 */
package tv.vhx.ui.compose.consent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.dp
import tv.vhx.api.models.consent.ConsentPurpose

/**
 * The US text describes an opt-out of selling or sharing. The other text asks the user to choose.
 */
private fun message(isUs: Boolean) = if (isUs) {
    "We and our partners use cookies and similar technologies, and may sell or share personal " +
        "information for advertising. You can opt out of this at any time."
} else {
    "We use cookies and similar technologies to run the app, measure its use and personalize " +
        "content. Choose which ones we may use."
}

private fun title(isUs: Boolean) = if (isUs) "Your privacy choices" else "We value your privacy"

/**
 * The phone banner: a centered "block" in [DialogShape] with the choices, and under it the "body"
 * with the policy links, laid out by [ConsentMainPanelMeasurePolicy]. A link shows when its URL
 * does and opens it, unless its click handler is given.
 */
@Composable
fun ConsentBanner(
    privacyPolicyLabel: String = "Privacy Policy",
    extendedPrivacyLabel: String = "Cookie Policy",
    onCustomize: () -> Unit,
    onAcceptAll: () -> Unit,
    onRejectAll: () -> Unit,
    onPrivacyPolicyClick: (() -> Unit)? = null,
    onExtendedPrivacyClick: (() -> Unit)? = null,
    privacyPolicyUrl: String?,
    extendedPrivacyUrl: String?,
    isUsBanner: Boolean,
) {
    // Read once and used for the scrim, the panel and the text.
    val colors = LocalConsentColors.current
    // Both children carry a layoutId, "block" and "body", which is how the custom measure policy
    // places them. Renaming an id changes what the policy gets.
    Layout(
        content = {
            Column(
                Modifier
                    .layoutId("block")
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp)
                    .widthIn(max = 560.dp)
                    .clip(DialogShape)
                    .background(colors.panel)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The block's modifiers apply in order. The outer 24dp padding keeps the panel off
                // the screen edges. The width is capped at 560dp. Clipping before the background
                // makes the panel take DialogShape. The inner 24dp padding sits inside the panel.
                // The scroll comes first, so the whole padded panel scrolls on short screens.
                PanelTitle(title(isUsBanner))
                Text(message(isUsBanner), color = colors.secondaryText)
                Button(onClick = onAcceptAll, Modifier.fillMaxWidth()) { Text("Accept all") }
                OutlinedButton(onClick = onRejectAll, Modifier.fillMaxWidth()) { Text("Reject all") }
                TextButton(onClick = onCustomize, Modifier.fillMaxWidth()) { Text("Customize") }
            }
            Row(Modifier.layoutId("body"), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // PolicyLink draws nothing when its URL is null. A given click handler replaces
                // opening the URL, but the URL must still be non-null for the link to show.
                PolicyLink(privacyPolicyLabel, privacyPolicyUrl, onPrivacyPolicyClick)
                PolicyLink(extendedPrivacyLabel, extendedPrivacyUrl, onExtendedPrivacyClick)
            }
        },
        modifier = Modifier.fillMaxSize().background(colors.scrim),
        measurePolicy = ConsentMainPanelMeasurePolicy,
    )
}

/**
 * The TV banner: every purpose with its switch beside the choices, focus starting on Accept all.
 * Switches start on for consented and non-optional purposes; non-optional and non-editable ones
 * can't be switched. Save reports the editable purposes only.
 */
@Composable
fun ConsentBanner(
    isUsConfig: Boolean,
    purposes: List<ConsentPurpose>,
    onAcceptAll: () -> Unit,
    onRejectAll: () -> Unit,
    onSave: (Map<String, Boolean>) -> Unit,
) {
    // Same colors object as the phone banner.
    val colors = LocalConsentColors.current
    // The map is keyed by purpose kind and starts true when enabled is true or the purpose is
    // non-optional. For example, enabled null on an optional purpose starts off. It is rebuilt,
    // dropping any toggles, whenever purposes changes.
    val consent = remember(purposes) { purposes.map { it.kind to (it.enabled == true || it.nonOptional) }.toMutableStateMap() }
    // Focus is requested once, after the first composition, when the Accept all button attached to
    // the requester is in place.
    val acceptFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { acceptFocus.requestFocus() }
    Row(
        Modifier.fillMaxSize().background(colors.scrim).padding(48.dp),
        horizontalArrangement = Arrangement.spacedBy(32.dp),
    ) {
        // The weights split the width 1 to 1.5, so the choices take 40% and the purpose list 60%
        // of the width left after the 32dp gap.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            PanelTitle(title(isUsConfig))
            Text(message(isUsConfig), color = colors.secondaryText)
            Button(onClick = onAcceptAll, Modifier.fillMaxWidth().focusRequester(acceptFocus)) { Text("Accept all") }
            OutlinedButton(onClick = onRejectAll, Modifier.fillMaxWidth()) { Text("Reject all") }
            // editable != false counts a null editable as editable. A non-optional but editable
            // purpose is reported true, since it starts on and can't be switched. For example,
            // with A (editable false) and B (editable null, off), Save reports only {B: false}.
            OutlinedButton(
                onClick = { onSave(purposes.filter { it.editable != false }.associate { it.kind to (consent[it.kind] == true) }) },
                Modifier.fillMaxWidth(),
            ) { Text("Save") }
        }
        // Only the purpose list scrolls, so the buttons stay on screen.
        Column(Modifier.weight(1.5f).verticalScroll(rememberScrollState())) {
            purposes.forEach { purpose ->
                PurposeRow(purpose, consent[purpose.kind] == true, locked = purpose.editable == false || purpose.nonOptional) {
                    consent[purpose.kind] = it
                }
            }
        }
    }
}
