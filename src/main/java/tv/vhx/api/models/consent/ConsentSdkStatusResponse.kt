/*
 * Maps each SDK name to a flag for one platform and consent provider.
 */
package tv.vhx.api.models.consent

data class ConsentSdkStatusResponse(
    val platform: String,
    val provider: String,
    val sdks: Map<String, Boolean>,
)
