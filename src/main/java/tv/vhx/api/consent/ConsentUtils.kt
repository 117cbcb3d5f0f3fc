/*
 * Defines three fixed consent purposes with English-only display names and descriptions, used as
 * sample data for previews.
 */
package tv.vhx.api.consent

import tv.vhx.api.models.consent.ConsentPurpose

/**
 * Only "essential" starts enabled. "analytics" and "profiling" start disabled, and "profiling" is
 * the only one with nonOptional false.
 */
val previewPurposes: List<ConsentPurpose> = listOf(
    ConsentPurpose(
        kind = "essential",
        nonOptional = true,
        editable = true,
        enabled = true,
        displayName = mapOf("en" to "Essential"),
        description = mapOf("en" to "Required for the app to function properly.")
    ),
    ConsentPurpose(
        kind = "analytics",
        nonOptional = true,
        editable = true,
        enabled = false,
        displayName = mapOf("en" to "Analytics"),
        description = mapOf("en" to "Help us understand how you use the app.")
    ),
    ConsentPurpose(
        kind = "profiling",
        nonOptional = false,
        editable = true,
        enabled = false,
        displayName = mapOf("en" to "Profiling"),
        description = mapOf("en" to "Used to deliver personalized content and ads.")
    ),
)
