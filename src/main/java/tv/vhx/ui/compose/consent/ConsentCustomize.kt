/*
 * Builds the phone consent dialogs on one shared panel: the per-purpose form and the opt-out
 * explanation. It also holds the pieces the banners reuse: the title, the policy link and the
 * purpose row. The form keeps its switch states locally while the user edits. It reports each
 * change through onConsentChanged and the whole map through onSave. Accept all, Reject all and
 * Cancel go straight to their callbacks without using the local map.
 */
package tv.vhx.ui.compose.consent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.vhx.api.models.consent.ConsentPurpose
import tv.vhx.api.models.consent.localizedDescription
import tv.vhx.api.models.consent.localizedName

/**
 * The form to choose purpose by purpose. Each starts as [initialConsent] says; non-optional ones
 * stay on. Save reports the choices, Cancel goes back, and a link to [footer] (the privacy policy)
 * shows when there is one.
 */
@Composable
fun ConsentCustomize(
    purposes: List<ConsentPurpose>,
    initialConsent: Map<String, Boolean>,
    onRejectAll: () -> Unit,
    onAcceptAll: () -> Unit,
    onSave: (Map<String, Boolean>) -> Unit,
    onConsentChanged: (String, Boolean) -> Unit = { _, _ -> },
    onCancel: () -> Unit = {},
    footer: String? = null,
) {
    // The map is copied from initialConsent, and a new initialConsent map resets any toggles made
    // so far. A purpose missing from it reads as off, because the check is == true.
    val consent = remember(initialConsent) { initialConsent.toList().toMutableStateMap() }
    ConsentPanel {
        PanelTitle("Customize")
        // With weight(1f, fill = false), the list takes only the height it needs but shrinks and
        // scrolls when space is short. That keeps the buttons below it visible.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
            purposes.forEach { purpose ->
                PurposeRow(purpose, checked = consent[purpose.kind] == true, locked = purpose.nonOptional) {
                    // The local state changes first, so the switch redraws with the new value.
                    // Then the caller hears about the single change.
                    consent[purpose.kind] = it
                    onConsentChanged(purpose.kind, it)
                }
            }
        }
        // toMap takes a snapshot, so later toggles don't change what was saved. The map holds
        // every key from initialConsent, including kinds that aren't in purposes.
        Button(onClick = { onSave(consent.toMap()) }, Modifier.fillMaxWidth()) { Text("Save") }
        OutlinedButton(onClick = onAcceptAll, Modifier.fillMaxWidth()) { Text("Accept all") }
        OutlinedButton(onClick = onRejectAll, Modifier.fillMaxWidth()) { Text("Reject all") }
        TextButton(onClick = onCancel, Modifier.fillMaxWidth()) { Text("Cancel") }
        // With no click handler, the link opens footer as a URI. It is hidden when footer is null.
        PolicyLink("Privacy Policy", footer)
    }
}

/** Tells how to opt out of the optional purposes: Back to the form, or Cancel to close. */
@Composable
fun ConsentOptOut(footer: String?, onBack: () -> Unit, onCancel: () -> Unit) {
    // Same panel, title and link as the form, with only Back and Cancel as actions.
    ConsentPanel {
        PanelTitle("Opt out")
        Text(
            "Some purposes are optional. To opt out of them, go back, switch them off and save your choices.",
            color = LocalConsentColors.current.secondaryText,
        )
        Button(onClick = onBack, Modifier.fillMaxWidth()) { Text("Back") }
        TextButton(onClick = onCancel, Modifier.fillMaxWidth()) { Text("Cancel") }
        PolicyLink("Privacy Policy", footer)
    }
}

/** A centered panel in [DialogShape] over the dimmed screen. */
@Composable
private fun ConsentPanel(content: @Composable ColumnScope.() -> Unit) {
    // The scrim Box fills the screen and centres the panel. Its 24dp padding keeps the panel off
    // the edges.
    val colors = LocalConsentColors.current
    Box(Modifier.fillMaxSize().background(colors.scrim).padding(24.dp), contentAlignment = Alignment.Center) {
        // Clip comes before background, so the panel color follows DialogShape. The padding after
        // it spaces the content inside the panel.
        Column(
            Modifier.widthIn(max = 560.dp).clip(DialogShape).background(colors.panel).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * Uses the consent title color with the Material3 titleLarge style.
 */
@Composable
internal fun PanelTitle(text: String) =
    Text(text, color = LocalConsentColors.current.text, style = MaterialTheme.typography.titleLarge)

/** A link to [url] when there is one; it opens in the browser unless [onClick] is given. */
@Composable
internal fun PolicyLink(label: String, url: String?, onClick: (() -> Unit)? = null) {
    // Returning early leaves nothing in the composition, so a given onClick is also dropped when
    // url is null.
    if (url == null) return
    val uriHandler = LocalUriHandler.current
    // A given onClick always wins. The URL then only decides whether the link shows.
    TextButton(onClick = onClick ?: { uriHandler.openUri(url) }) {
        Text(label, color = LocalConsentColors.current.text)
    }
}

/** A purpose's name and description with its switch; the whole row toggles unless [locked]. */
@Composable
internal fun PurposeRow(purpose: ConsentPurpose, checked: Boolean, locked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The Row is made toggleable, so a tap anywhere on it toggles. Accessibility services also see
    // it as one switch, and a locked row is disabled as a whole.
    val colors = LocalConsentColors.current
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = !locked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text take all the width the switch leaves, keeping the switch at the
        // end.
        Column(Modifier.weight(1f)) {
            Text(purpose.localizedName, color = colors.text, fontWeight = FontWeight.Bold)
            Text(purpose.localizedDescription, color = colors.secondaryText, style = MaterialTheme.typography.bodySmall)
        }
        // Passing null for onCheckedChange makes the Switch display-only, so a tap goes to the row
        // and fires one toggle. enabled mirrors locked, so a locked switch looks disabled.
        Switch(checked = checked, onCheckedChange = null, enabled = !locked)
    }
}
