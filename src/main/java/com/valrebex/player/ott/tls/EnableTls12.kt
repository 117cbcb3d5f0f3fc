package com.valrebex.player.ott.tls

import android.os.Build
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/** Before API 22, TLS 1.2 is off by default: the client is limited to it (plus clear text). */
object EnableTls12 {
    fun onPreApi22(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (Build.VERSION.SDK_INT < 22) {
            val tls12 = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build()
            builder.connectionSpecs(listOf(tls12, ConnectionSpec.CLEARTEXT))
        }
        return builder
    }
}
