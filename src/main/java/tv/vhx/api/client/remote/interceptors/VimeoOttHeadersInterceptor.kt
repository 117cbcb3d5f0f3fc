/*
 * Adds identifying headers to every outgoing request before it is sent on.
 */
package tv.vhx.api.client.remote.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import tv.vhx.VHXApplication
import tv.vhx.util.Branded

/** Names the app, the site, the device and the signed-in customer on every request. */
class VimeoOttHeadersInterceptor : Interceptor {

    /**
     * header() replaces any earlier value of the same name. X-User-Id is added only when a user id
     * is set, so signed-out requests go without it.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val preferences = VHXApplication.preferences
        val request = chain.request().newBuilder()
            .header("User-Agent", "VHX Android ${Branded.ottVersion}")
            .header(SITE_ID, Branded.siteId.toString())
            .header(DEVICE_ID, preferences.deviceId)
        preferences.userId?.let { request.header(USER_ID, it) }
        return chain.proceed(request.build())
    }

    companion object {
        const val SITE_ID = "X-Site-Id"
        const val DEVICE_ID = "X-Device-Id"
        const val USER_ID = "X-User-Id"
    }
}
