package tv.vhx.ui.compose.consent

import tv.vhx.api.models.consent.ConsentPurpose

/**
 * The preferences a US config saves: one entry for every purpose, as US consent is an opt-out
 * one. A non-optional purpose is always consented; any other keeps the user's choice in [prefs],
 * else its current state, else counts as consented (nobody opted out of it).
 */
fun buildUsPreferences(prefs: Map<String, Boolean>, purposes: List<ConsentPurpose>): Map<String, Boolean> =
    purposes.associate { it.kind to (it.nonOptional || (prefs[it.kind] ?: it.enabled ?: true)) }
