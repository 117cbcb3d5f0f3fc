package tv.vhx.api.consent

import tv.vhx.api.models.consent.ConsentPurpose

/**
 * Names and descriptions exist only under "en". The entries cover three of the four
 * required/disabled combinations; none is both optional and enabled.
 */
val previewPurposes: List<ConsentPurpose> = listOf(
    ConsentPurpose(
        id = "essential",
        required = true,
        disabled = false,
        name = mapOf("en" to "Essential"),
        description = mapOf("en" to "Required for the app to function properly.")
    ),
    ConsentPurpose(
        id = "analytics",
        required = true,
        disabled = true,
        name = mapOf("en" to "Analytics"),
        description = mapOf("en" to "Help us understand how you use the app.")
    ),
    ConsentPurpose(
        id = "profiling",
        required = false,
        disabled = true,
        name = mapOf("en" to "Profiling"),
        description = mapOf("en" to "Used to deliver personalized content and ads.")
    ),
)
