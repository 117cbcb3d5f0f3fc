/*
 * Holds a consent setup read by Gson from snake_case JSON keys; both privacy policy links are
 * optional and default to null when built in code.
 */
package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

data class NativeConfig(
    @SerializedName("consent_type")
    val consentType: String,
    @SerializedName("purposes")
    val purposes: List<ConsentPurpose>,
    @SerializedName("privacy_policy_url")
    val privacyPolicyUrl: String? = null,
    @SerializedName("privacy_policy_extended_url")
    val privacyPolicyExtendedUrl: String? = null,
)
