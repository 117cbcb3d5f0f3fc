// Stand-in for the ndt7 client's measurement models (not served here).
package net.measurementlab.ndt7.android.models

/** elapsedTime in microseconds since the test began, numBytes received so far. */
data class AppInfo(val elapsedTime: Long, val numBytes: Double)

data class ClientResponse(val appInfo: AppInfo, val origin: String = "client", val test: String)
