/*
 * Supplies ExoPlayer data-source and media-source factories whose HTTP requests go through the
 * balancer's OkHttp client when one is available. Without it, a client derived from the fallback
 * client is used, with an interceptor that logs each request and passes it on unchanged. A custom
 * client must be set before factories are built, and it either becomes that fallback or is handed
 * to the balancer.
 */
package com.npaw.exoplayer

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.npaw.balancer.NPAWBalancer
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.extensions.Log
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class ExoPlayerBalancer(
    private val npawPlugin: NPAWBalancer?
) {
    private var fallbackClient = OkHttpClient()
    private val fallbackInterceptor = Interceptor {
        val request = it.request()
        Log.balancer.debug("Cannot intercept $request with Balancer due to null reference")
        it.proceed(request)
    }

    private fun getHttpClient() : OkHttpClient {
        return npawPlugin?.balancer?.client ?: run {
            // While the balancer is unavailable, a new client is built and the error is logged on
            // every call.
            val httpClient = fallbackClient.newBuilder()
            Log.balancer.error("Cannot intercept requests with Balancer due to null reference")
            httpClient.addInterceptor(fallbackInterceptor)
            httpClient.build()
        }
    }

    fun getDataSourceFactory() : DataSource.Factory {
        val httpClient = getHttpClient()
        // The factory keeps the client chosen now, so a later setCustomOkHttpClient does not
        // affect factories already returned.
        val httpFactory = Call.Factory { httpClient.newCall(it) }
        return OkHttpDataSource.Factory(httpFactory)
    }

    fun getDataSourceFactory(headers: Map<String, String>?) : DataSource.Factory {
        return if (headers != null && headers.isNotEmpty()) {
            val httpClient = getHttpClient().newBuilder()
            // OkHttp's addHeader appends, so a header already on the request is kept and the map
            // value is added as a second value.
            httpClient.addInterceptor {
                it.request().newBuilder().apply {
                    headers.forEach { header ->
                        addHeader(header.key, header.value)
                    }
                }.build().let { request ->
                    it.proceed(request)
                }
            }
            val client = httpClient.build()
            val httpFactory = Call.Factory { client.newCall(it) }
            OkHttpDataSource.Factory(httpFactory)
        } else {
            // Null or empty headers give the plain factory with no header interceptor.
            getDataSourceFactory()
        }
    }

    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) : ExoPlayerBalancer{
        if (npawPlugin == null) {
            fallbackClient = okHttpClient
        } else {
            npawPlugin.balancer.setCustomOkHttpClient(okHttpClient)
        }
        return this
    }

    fun getMediaSourceFactory() : DefaultMediaSourceFactory {
        return DefaultMediaSourceFactory(getDataSourceFactory())
    }
}
