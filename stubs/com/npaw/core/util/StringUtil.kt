// Stand-in for the video-analytics SDK's string helpers (com.npaw.core).
package com.npaw.core.util

import java.util.Locale

object StringUtil {

    /**
     * "1280x720@2.00Mbps" from a video format's size and bitrate (either part left out when
     * unknown, i.e. not positive); null when both are unknown.
     */
    fun rendition(height: Int, width: Int, bitrate: Int): String? {
        val size = if (width > 0 && height > 0) "${width}x$height" else ""
        val rate = when {
            bitrate <= 0 -> ""
            bitrate < 1_000 -> "${bitrate}bps"
            bitrate < 1_000_000 -> "${bitrate / 1_000}Kbps"
            else -> String.format(Locale.US, "%.2fMbps", bitrate / 1_000_000.0)
        }
        return listOf(size, rate).filter { it.isNotEmpty() }.joinToString("@").ifEmpty { null }
    }
}
