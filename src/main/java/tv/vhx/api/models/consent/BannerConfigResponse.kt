/*
 * Consent banner settings from JSON; only provider is required, while the Ketch, native and
 * show-again fields may be null.
 */
package tv.vhx.api.models.consent

import com.google.gson.annotations.SerializedName

data class BannerConfigResponse(
    @SerializedName("provider") val provider: String,
    @SerializedName("ketch") val ketch: KetchConfig?,
    @SerializedName("native") val native: NativeConfig?,
    @SerializedName("show_banner_again") val showBannerAgain: Boolean?,
)
