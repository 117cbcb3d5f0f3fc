// Stand-in for the video-analytics SDK's CDN balancer (com.npaw.balancer): no balancing service here, so requests go out unchanged and are logged.
package com.npaw.balancer

import okhttp3.OkHttpClient

class NPAWBalancer {
    val balancer = Balancer()

    /** The HTTP client the player's requests go through; it keeps the URL of each request. */
    class Balancer {
        private val urls = mutableListOf<String>()

        val requests: List<String> get() = synchronized(urls) { urls.toList() }

        var client: OkHttpClient = intercepting(OkHttpClient())
            private set

        /** The client the balancer builds on from now on. */
        fun setCustomOkHttpClient(okHttpClient: OkHttpClient) {
            client = intercepting(okHttpClient)
        }

        private fun intercepting(base: OkHttpClient) = base.newBuilder().addInterceptor {
            synchronized(urls) { urls += it.request().url.toString() }
            it.proceed(it.request())
        }.build()
    }
}
