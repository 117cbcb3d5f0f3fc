/*
 * Receives a stored consent record through Gson; every field except the consent type is nullable,
 * so callers must handle missing values.
 */
package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

data class UserCookiesResponse(
    @SerializedName("consent_type")
    val consentType: String,
    @SerializedName("preferences")
    val preferences: Map<String, Boolean>?,
    @SerializedName("method_of_consent")
    val methodOfConsent: String?,
    @SerializedName("updated_at")
    val updatedAt: String?
)
