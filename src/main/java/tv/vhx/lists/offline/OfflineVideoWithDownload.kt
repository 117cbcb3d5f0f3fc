package tv.vhx.lists.offline

import tv.vhx.api.models.video.OfflineVideo

/**
 * An offline row: the video and its download's [state] (a Download state), progress and size, with the
 * download requirements (Requirements flags) not met at the moment.
 */
data class OfflineVideoWithDownload(
    val video: OfflineVideo,
    val requirementsNotMet: Int,
    val state: Int,
    val percentDownloaded: Int,
    val failed: Boolean,
    val completed: Boolean,
    val bytesDownloaded: Long,
)
