// Stands in for the speed-test server the diagnostics measure against (ndt7's M-Lab servers): a download of a known size.
package tv.vhx.server

/** Bytes of one speed-test download. */
const val SPEED_TEST_BYTES = 1_000_000

fun ApiServer.diagnosticsRoutes() {
    route("GET", "/speedtest") { "0".repeat(SPEED_TEST_BYTES) }
}
