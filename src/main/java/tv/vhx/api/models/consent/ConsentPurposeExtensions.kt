package tv.vhx.api.models.consent

import java.util.Locale

/**
 * Returns the display name for the purpose, preferring the device locale
 * falling back to English, then to the raw [kind] identifier.
 */
val ConsentPurpose.localizedName: String
    get() {
        // Only the language code is used, e.g. "fr" for fr_CA, so keys with a region never match.
        val locale = Locale.getDefault().language
        return displayName?.get(locale)
            ?: displayName?.get("en")
            ?: kind
    }

/**
 * Returns the purpose description for the purpose, preferring the device locale
 * falling back to English, then to an empty string.
 */
val ConsentPurpose.localizedDescription: String
    get() {
        // Falls back to an empty string, so there is always some text to show.
        val locale = Locale.getDefault().language
        return description?.get(locale)
            ?: description?.get("en")
            ?: ""
    }
