/*
 * Three required codes, for property, organization and environment, that identify a Ketch consent
 * configuration.
 */
package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

data class KetchConfig(
    @SerializedName("property_code") val propertyCode: String,
    @SerializedName("organization_code") val organizationCode: String,
    @SerializedName("environment_code") val environmentCode: String,
)
