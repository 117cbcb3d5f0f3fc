// Stands in for the video service's HTTP API: the consent banner config, user cookies per device, SDK status.
package tv.vhx.server

import com.google.gson.JsonObject
import java.time.Instant

/** The "consent" of the site the path names: its banner config, the purposes each SDK needs, stored cookies. */
private fun Call.consent(): JsonObject = server.data.getAsJsonArray("sites").objects()
    .firstOrNull { it["id"].asLong == id("site_id") }?.getAsJsonObject("consent") ?: throw HttpError(404, "No consent for this site")

private fun Call.deviceId() = query["device_id"] ?: throw HttpError(400, "No device_id")

/** An SDK is enabled when every purpose it needs is consented in [preferences]. */
private fun Call.sdkStatus(preferences: JsonObject?): Map<String, Any?> {
    val consent = consent()
    return mapOf(
        "platform" to "android",
        "provider" to consent.getAsJsonObject("banner_config")?.get("provider")?.asString,
        "sdks" to consent.getAsJsonObject("sdks").entrySet().associate { (sdk, needs) ->
            sdk to needs.asJsonArray.all { preferences?.get(it.asString)?.asBoolean == true }
        },
    )
}

fun ApiServer.consentRoutes() {
    route("GET", "/sites/{site_id}/consent/banner_config") { call ->
        call.consent()["banner_config"] ?: throw HttpError(404, "No banner config")
    }
    route("PUT", "/sites/{site_id}/consent/user_cookies") { call ->
        val cookies = call.body!!.asJsonObject.deepCopy().apply { addProperty("updated_at", Instant.now().toString()) }
        call.consent().getAsJsonObject("user_cookies").add(call.deviceId(), cookies)
        cookies
    }
    route("GET", "/sites/{site_id}/consent/sdk_status") { call ->
        call.requireCustomer()
        call.sdkStatus(call.consent().getAsJsonObject("user_cookies").getAsJsonObject(call.deviceId())?.getAsJsonObject("preferences"))
    }
    route("POST", "/sites/{site_id}/consent/sdk_status/anonymous") { call ->
        call.deviceId()
        call.sdkStatus(call.body?.asJsonObject)
    }
}
