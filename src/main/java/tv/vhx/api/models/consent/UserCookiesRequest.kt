/*
 * Carries a user's consent choices for Gson to serialize, with each preference key mapped to an on
 * or off flag.
 */
package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

data class UserCookiesRequest(
    @SerializedName("consent_type")
    val consentType: String,
    @SerializedName("method_of_consent")
    val methodOfConsent: String,
    @SerializedName("preferences")
    val preferences: Map<String, Boolean>
)
