package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

/**
 * Both maps are keyed by language code and looked up by device language, then "en".
 */
data class ConsentPurpose(
    @SerializedName("kind") val kind: String,
    @SerializedName("enabled") val enabled: Boolean?,
    @SerializedName("editable") val editable: Boolean?,
    @SerializedName("display_name") val displayName: Map<String, String>?,
    @SerializedName("description") val description: Map<String, String>?,
    /** A purpose the user can't opt out of: shown switched on, whatever [enabled] says. */
    @SerializedName("non_optional") val nonOptional: Boolean = false,
)
