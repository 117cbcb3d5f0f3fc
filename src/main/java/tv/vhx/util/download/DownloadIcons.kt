package tv.vhx.util.download

import androidx.annotation.DrawableRes
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.scheduler.Requirements
import tv.vhx.R

/**
 * The icon of a download in [state] (a [Download] state): queued shows waiting (for Wi-Fi when the network
 * requirements are among [notMetRequirements]), then downloading, done, stopped (also failed); none while
 * removing.
 */
@DrawableRes
fun resolveDownloadIconResource(state: Int, notMetRequirements: Int): Int? = when (state) {
    Download.STATE_QUEUED ->
        if (notMetRequirements and (Requirements.NETWORK or Requirements.NETWORK_UNMETERED) != 0) R.drawable.ic_download_wifi
        else R.drawable.ic_download_queued
    Download.STATE_DOWNLOADING, Download.STATE_RESTARTING -> R.drawable.ic_download_progress
    Download.STATE_COMPLETED -> R.drawable.ic_download_done
    Download.STATE_STOPPED, Download.STATE_FAILED -> R.drawable.ic_download_stopped
    else -> null
}
