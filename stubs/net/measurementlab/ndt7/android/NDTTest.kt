// Stand-in for the ndt7 speed-test client (not served here): times a download from a server on this machine instead of an M-Lab server.
package net.measurementlab.ndt7.android

import java.io.IOException
import kotlin.concurrent.thread
import net.measurementlab.ndt7.android.models.AppInfo
import net.measurementlab.ndt7.android.models.ClientResponse
import okhttp3.OkHttpClient
import okhttp3.Request

/** The client finds an M-Lab server itself; the stand-in downloads from serverUrl. */
abstract class NDTTest(private val httpClient: OkHttpClient?, private val serverUrl: String) {

    enum class TestType { DOWNLOAD }

    /** Downloads the server's whole answer on a thread of its own, then calls onFinished there. */
    fun startTest(testType: TestType) {
        thread(name = "ndt7-${testType.name.lowercase()}") {
            val start = System.nanoTime()
            val result = runCatching {
                (httpClient ?: OkHttpClient()).newCall(Request.Builder().url(serverUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val source = response.body!!.source()
                    var bytes = 0L
                    while (!source.exhausted()) bytes += source.buffer.size.also { source.buffer.clear() }
                    ClientResponse(AppInfo((System.nanoTime() - start) / 1000, bytes.toDouble()), test = testType.name.lowercase())
                }
            }
            onFinished(result.getOrNull(), result.exceptionOrNull(), testType)
        }
    }

    open fun onFinished(clientResponse: ClientResponse?, error: Throwable?, testType: TestType) {}
}
