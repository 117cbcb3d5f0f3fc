package tv.vhx.util

import java.util.Locale

object TimecodeFormatter {

    /** Time behind live, e.g. 75000 ms gives "-1:15" and 3725000 ms gives "-1:02:05". */
    fun formatRewoundTime(timeMs: Long): String {
        val total = timeMs / 1000
        val (h, m, s) = Triple(total / 3600, total % 3600 / 60, total % 60)
        return if (h > 0) String.format(Locale.US, "-%d:%02d:%02d", h, m, s) else String.format(Locale.US, "-%d:%02d", m, s)
    }
}
