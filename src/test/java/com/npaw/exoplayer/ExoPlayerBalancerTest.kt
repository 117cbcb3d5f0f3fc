/*
 * Checks that a data source from the balancer's factory fetches a URL through the balancer with
 * the given extra headers. A local server records each request's X-Token values and serves a fixed
 * body, and it is stopped in finally even when an assertion fails.
 */
package com.npaw.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSourceUtil
import com.google.android.exoplayer2.upstream.DataSpec
import com.npaw.balancer.NPAWBalancer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerBalancerTest {

    @Test
    fun requestsThroughTheBalancerCarryTheHeadersGiven() {
        val received = mutableListOf<List<String>?>()
        val server = localServer("segment".toByteArray()) { received += it["X-Token"] }
        try {
            val npaw = NPAWBalancer()
            val url = "http://127.0.0.1:${server.address.port}/seg1.ts"
            val dataSource = ExoPlayerBalancer(npaw).getDataSourceFactory(mapOf("X-Token" to "abc")).createDataSource()
            dataSource.open(DataSpec(Uri.parse(url)))
            val body = DataSourceUtil.readToEnd(dataSource)
            dataSource.close()

            assertEquals("segment", String(body))
            // One request, carrying the single header value given to the factory.
            assertEquals(listOf(listOf("abc")), received)
            assertEquals(listOf(url), npaw.balancer.requests)
        } finally {
            server.stop(0)
        }
    }
}
