// Stand-in for the ndt7 client's unit conversions (not served here).
package net.measurementlab.ndt7.android.utils

import java.util.Locale
import net.measurementlab.ndt7.android.models.ClientResponse

object DataConverter {

    /** Bytes per microsecond times 8 is megabits per second; two decimals. */
    fun convertToMbps(clientResponse: ClientResponse): String =
        String.format(Locale.US, "%.2f", clientResponse.appInfo.numBytes / clientResponse.appInfo.elapsedTime.coerceAtLeast(1) * 8)
}
