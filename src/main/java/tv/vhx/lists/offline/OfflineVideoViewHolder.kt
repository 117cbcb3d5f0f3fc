package tv.vhx.lists.offline

import android.text.format.Formatter
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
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

/**
 * Binds one offline row: thumbnail, title, collection name, badges and download state.
 */
class OfflineVideoViewHolder(val binding: OfflineVideoCellBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Badge binder for thumbnail status badges.
     * Only active if badge elements exist in the layout
     */
    private val thumbnailBadgeBinder: ThumbnailBadgeBinder? = run {
        // All three badge views must exist. Otherwise the binder is null and badge binding is
        // skipped for this layout.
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
        val requirementsNotMet = videoWithDownload.requirementsNotMet
        bindDownloadState(videoWithDownload, requirementsNotMet)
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
        // A null resource id leaves no drawable, so any previous icon is cleared.
        val waitingDrawable = resolveDownloadIconResource(videoWithDownload.state, notMetRequirements)?.let { drawable ->
            ContextCompat.getDrawable(itemView.context, drawable)
        }

        binding.offlineVideoStateIcon.setImageDrawable(waitingDrawable)

        // Progress is hidden in state 3, where the downloaded size is shown instead
        val isProgressMeaningful = videoWithDownload.state != 3
        binding.offlineVideoProgress.visibility = if (isProgressMeaningful) View.VISIBLE else View.GONE
        // Progress is set even when the bar is hidden, so it is already current if the state
        // changes on a later bind.
        binding.offlineVideoProgress.setProgress(videoWithDownload.percentDownloaded, true)

        // Failed downloads show Cancel whatever their state.
        val isCancelButtonVisible = videoWithDownload.failed || videoWithDownload.state == 1
        binding.offlineVideoCancel.visibility = if (isCancelButtonVisible) View.VISIBLE else View.GONE

        binding.offlineVideoStateText.text = resolveStateText(videoWithDownload, notMetRequirements)
        // The colour depends on state alone, not on failure or unmet requirements.
        binding.offlineVideoStateText.setTextColor(resolveStateTextColor(videoWithDownload.state))
    }

    private fun resolveStateText(videoWithDownload: OfflineVideoWithDownload, notMetRequirements: Int): String {
        // Only the low two bits are tested. For example, 2 gives waiting and 4 gives queued.
        val isWaitingForWifi = notMetRequirements and 3 != 0
        return when (videoWithDownload.state) {
            1 -> {
                itemView.context.getString(R.string.library_offline_stopped_text)
            }
            0 -> {
                // The waiting text applies only to state 0.
                if (isWaitingForWifi) {
                    itemView.context.getString(R.string.library_offline_waiting_wifi_button)
                } else {
                    itemView.context.getString(R.string.library_offline_queued_button)
                }
            }
            2,
            5,
            7
            -> {
                // Completed items show the text alone. Otherwise a percentage is appended, e.g. "…
                // • 42%".
                if (videoWithDownload.completed) {
                    itemView.context.getString(R.string.library_offline_syncing_text)
                } else {
                    "${itemView.context.getString(R.string.library_offline_syncing_text)} " +
                        "\u2022 ${videoWithDownload.percentDownloaded}%"
                }
            }
            3 -> {
                // Use Android's short file size formatter
                Formatter.formatShortFileSize(itemView.context, videoWithDownload.bytesDownloaded)
            }
            else -> {
                // Any unlisted state reads the same as state 1.
                itemView.context.getString(R.string.library_offline_stopped_text)
            }
        }
    }

    private fun resolveStateTextColor(downloadState: Int): Int {
        return when (downloadState) {
            // State 3 takes the theme's secondary text colour. Every other state uses a fixed
            // colour resource.
            3 -> {
                ThemeManager.getAttributeColor(itemView.context, R.attr.secondaryTextColor)
            }
            else -> {
                ContextCompat.getColor(itemView.context, R.color.offline_video_subtitle)
            }
        }
    }
}
