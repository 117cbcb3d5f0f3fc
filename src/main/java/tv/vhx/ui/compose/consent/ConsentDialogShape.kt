/*
 * Defines the rounded shape shared by the consent dialog and two Compose previews that render the
 * banner and customize screens with placeholder text, URLs and empty callbacks.
 */
package tv.vhx.ui.compose.consent

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import tv.vhx.api.consent.previewPurposes

/** Rounded corner shape used by the consent dialog. */
internal val DialogShape = RoundedCornerShape(16.dp)

@Preview(widthDp = 1280, heightDp = 720, showBackground = true, backgroundColor = 0x000000)
@Composable
private fun ConsentDialogPreview() {
    // Arguments are positional, so their order must follow the banner's parameter list; the empty
    // lambdas make every action do nothing.
    ConsentBanner(
        "Privacy Policy",
        "Cookie policy",
        {},
        {},
        {},
        {},
        {},
        "https://example.com/privacy",
        "https://example.com/cookies",
        isUsBanner = false,
    )
}

@Preview(widthDp = 900, heightDp = 700, showBackground = true, backgroundColor = 0x000000)
@Composable
private fun ConsentCustomizePreview() {
    // The starting toggles are essential and analytics on and profiling off, so both switch states
    // show.
    ConsentCustomize(
        purposes = previewPurposes,
        initialConsent = mapOf("essential" to true, "analytics" to true, "profiling" to false),
        onConsentChanged = { _, _ -> },
        onRejectAll = {},
        onAcceptAll = {},
        onSave = {},
    )
}
