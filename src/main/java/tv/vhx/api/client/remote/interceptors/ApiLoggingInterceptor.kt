/*
 * Passes each request on unchanged and, once its response arrives, logs the status, method and
 * path if ApiLoggingInteractor.isHttpError flags it.
 */
package tv.vhx.api.client.remote.interceptors

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import tv.vhx.interactors.logs.ApiLoggingInteractor

/** Logs the responses that [ApiLoggingInteractor.isHttpError] counts as errors. */
class ApiLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Only the encoded path is checked and logged, so query strings stay out of the log.
        if (ApiLoggingInteractor.isHttpError(request.url.encodedPath, response.code)) {
            Log.e(TAG, "HTTP ${response.code} ${request.method} ${request.url.encodedPath}")
        }
        // The response is returned as it is; its body is never read.
        return response
    }

    companion object {
        const val TAG = "ApiError"
    }
}
