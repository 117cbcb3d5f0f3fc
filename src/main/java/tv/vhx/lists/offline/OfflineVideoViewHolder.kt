/*
 * Renders one row of the offline video list. bind first fills the thumbnail, title, parent name
 * and cached status badges from the OfflineVideo, then binds the download state. The download
 * state sets an icon, shows a progress bar until completion, shows the cancel button for failed or
 * stopped downloads, and sets a state text and its colour. The notMetRequirements value is a bit
 * mask of ExoPlayer Requirements flags; it separates a queued download that waits for a network
 * from a plainly queued one. bindOfflineVideo and bindDownloadState are public, so the state can
 * be rebound without rebinding the video details.
 */
package tv.vhx.lists.offline

import android.text.format.Formatter
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.scheduler.Requirements
import tv.vhx.R
import tv.vhx.api.models.item.getListThumbnailOrBlank
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.databinding.OfflineVideoCellBinding
import tv.vhx.ui.badge.ThumbnailBadgeBinder
import tv.vhx.ui.badge.ThumbnailBadgeCache
import tv.vhx.util.download.resolveDownloadIconResource
import tv.vhx.util.imaging.ImageHelper
import tv.vhx.util.ui.CustomButton
import tv.vhx.util.ui.theme.ThemeManager

class OfflineVideoViewHolder(val binding: OfflineVideoCellBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Badge binder for thumbnail status badges.
     * Only active if badge elements exist in the layout
     */
    private val thumbnailBadgeBinder: ThumbnailBadgeBinder? = run {
        // Each lookup yields null when the inflated layout lacks that view. The binder is built
        // only when all three views exist; otherwise badge binding is skipped.
        val container = itemView.findViewById<LinearLayout?>(R.id.thumb_badge_container)
        val badge1 = itemView.findViewById<CustomButton?>(R.id.first_badge)
        val badge2 = itemView.findViewById<CustomButton?>(R.id.second_badge)
        if (container != null && badge1 != null && badge2 != null) {
            ThumbnailBadgeBinder(container, badge1, badge2)
        } else {
            null
        }
    }

    fun bind(videoWithDownload: OfflineVideoWithDownload) {
        bindOfflineVideo(videoWithDownload.video)
        // The requirements mask is passed along so that the icon and the state text can reflect
        // unmet conditions.
        bindDownloadState(videoWithDownload, videoWithDownload.requirementsNotMet)
    }

    fun bindOfflineVideo(offlineVideo: OfflineVideo) {
        val thumbnailUrl = offlineVideo.getListThumbnailOrBlank()
        ImageHelper.load(binding.offlineVideoThumb, thumbnailUrl)

        binding.offlineVideoTitle.text = offlineVideo.title
        binding.offlineVideoCollection.text = offlineVideo.parentName

        // Bind status badges from cache
        thumbnailBadgeBinder?.bind(ThumbnailBadgeCache.get(offlineVideo.id), 11f)
    }

    // Download Icon, State Text, Progress bar, Cancel Button

    fun bindDownloadState(videoWithDownload: OfflineVideoWithDownload, notMetRequirements: Int) {
        // A null icon resource gives a null drawable, which clears the icon view.
        val stateIcon = resolveDownloadIconResource(videoWithDownload.state, notMetRequirements)?.let { iconRes ->
            ContextCompat.getDrawable(itemView.context, iconRes)
        }

        binding.offlineVideoStateIcon.setImageDrawable(stateIcon)

        // Progress is hidden once completed, where the downloaded size is shown instead
        val isProgressMeaningful = videoWithDownload.state != Download.STATE_COMPLETED
        binding.offlineVideoProgress.visibility = if (isProgressMeaningful) View.VISIBLE else View.GONE
        // The progress is set even while the bar is hidden, with animation turned on.
        binding.offlineVideoProgress.setProgress(videoWithDownload.percentDownloaded, true)

        // failed is checked apart from state, so a failed download shows the cancel button
        // whatever its state.
        val isCancelButtonVisible = videoWithDownload.failed || videoWithDownload.state == Download.STATE_STOPPED
        binding.offlineVideoCancel.visibility = if (isCancelButtonVisible) View.VISIBLE else View.GONE

        binding.offlineVideoStateText.text = resolveStateText(videoWithDownload, notMetRequirements)
        binding.offlineVideoStateText.setTextColor(resolveStateTextColor(videoWithDownload.state))
    }

    /**
     * Builds the state line for the row. REMOVING and RESTARTING read as syncing, the same as
     * DOWNLOADING.
     */
    private fun resolveStateText(videoWithDownload: OfflineVideoWithDownload, notMetRequirements: Int): String {
        // Only the network requirements are tested. For example, NETWORK_UNMETERED gives waiting and
        // DEVICE_IDLE gives queued.
        val isWaitingForWifi = notMetRequirements and (Requirements.NETWORK or Requirements.NETWORK_UNMETERED) != 0
        return when (videoWithDownload.state) {
            Download.STATE_STOPPED -> {
                itemView.context.getString(R.string.library_offline_stopped_text)
            }
            Download.STATE_QUEUED -> {
                // The waiting text applies only to queued downloads.
                if (isWaitingForWifi) {
                    itemView.context.getString(R.string.library_offline_waiting_wifi_button)
                } else {
                    itemView.context.getString(R.string.library_offline_queued_button)
                }
            }
            Download.STATE_DOWNLOADING,
            Download.STATE_REMOVING,
            Download.STATE_RESTARTING
            -> {
                // When completed is set, the percentage is left out. Otherwise, for example, 42
                // percent downloaded gives the syncing text, a bullet and 42%.
                if (videoWithDownload.completed) {
                    itemView.context.getString(R.string.library_offline_syncing_text)
                } else {
                    "${itemView.context.getString(R.string.library_offline_syncing_text)} " +
                        "\u2022 ${videoWithDownload.percentDownloaded}%"
                }
            }
            // A finished download shows its size in bytes rather than a percentage.
            Download.STATE_COMPLETED -> {
                // Use Android's short file size formatter
                Formatter.formatShortFileSize(itemView.context, videoWithDownload.bytesDownloaded)
            }
            else -> {
                // Any unlisted state reads the same as a stopped one.
                itemView.context.getString(R.string.library_offline_stopped_text)
            }
        }
    }

    private fun resolveStateTextColor(downloadState: Int): Int {
        return when (downloadState) {
            // A completed download takes the theme's secondary text colour. Every other state uses a
            // fixed colour resource.
            Download.STATE_COMPLETED -> {
                ThemeManager.getAttributeColor(itemView.context, R.attr.secondaryTextColor)
            }
            else -> {
                ContextCompat.getColor(itemView.context, R.color.offline_video_subtitle)
            }
        }
    }
}
