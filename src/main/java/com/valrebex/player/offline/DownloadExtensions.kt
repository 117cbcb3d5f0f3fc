package com.valrebex.player.offline

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.valrebex.player.core.ImmutableStreamProvider
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.drm.DrmHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.internal.toLongOrDefault
import kotlin.math.min

/**
 * Extension property used to identify whether the download has been completed or not.
 *
 * @return true if the [Download.state] is [Download.STATE_COMPLETED], false otherwise.
 */
val Download.completed: Boolean
    get() = this.state == Download.STATE_COMPLETED

/**
 * Extension property used to identify whether the download has failed or not.
 *
 * @return true if the [Download.state] is [Download.STATE_FAILED], false otherwise.
 */
val Download.failed: Boolean
    get() = this.state == Download.STATE_FAILED

/**
 * Creates a new [PlaybackInfo.Builder] instance with the current [Download] instance properties which allows
 * creating a new [PlaybackInfo] instance.
 */
fun Download.toPlaybackInfoBuilder(): PlaybackInfo.Builder {
    // The video id falls back to 0 when the request id is not a number, so "123" gives 123 and
    // "abc" gives 0.
    return PlaybackInfo.Builder(ImmutableStreamProvider(""))
            .setOfflineLicenseId(request.keySetId)
            .setVideoId(request.id.toLongOrDefault(0))
}

/**
 * Obtains the downloads from the ExoPlayer [DownloadIndex] instance.
 */
suspend fun DownloadManager.loadDownloads(): Map<String, Download> = mutableMapOf<String, Download>().apply {
    // The index query runs on the IO dispatcher; the map is filled there and returned to the
    // caller once complete.
    withContext(Dispatchers.IO) {
        // The cursor is closed even if reading a row throws. If two rows share a request id, the
        // later row replaces the earlier one.
        downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) {
                val download = cursor.download
                put(download.request.id, download)
            }
        }
    }
}

/**
 * Updates and creates a [DefaultTrackSelector.Parameters] instance based on the specified criteria.
 * This method will choose the top most quality in descending order for both video and audio tracks, it will
 * also add all the text tracks available for download.
 *
 * Set [audioLanguage] to null to download only the first audio track.
 *
 * @param context The current context object.
 * @param maxVideoSmallerDimension The video max threshold for the smaller dimension. (Used to filter higher video tracks from download)
 * @param audioLanguage The language for the audio.
 */
fun DownloadHelper.updateTrackSelectionParams(context: Context, maxVideoSmallerDimension: Int, audioLanguage: String? = null) {
    // This one builder is shared by every period, so overrides added for earlier periods are still
    // present when later periods are built.
    val parameters = DefaultTrackSelector.Parameters.Builder(context)

    for (i in 0 until periodCount) {
        // Gather trackType and refresh trackSelectionParameters
        val mappedTrackInfo = getMappedTrackInfo(i)
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val rendererType = mappedTrackInfo.getRendererType(rendererIndex)

            when (rendererType) {
                C.TRACK_TYPE_VIDEO -> {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        // Keeps the single format whose smaller side is largest without exceeding
                        // the threshold.
                        parameters.addTopScorer(trackGroup) { it.score(maxVideoSmallerDimension) }
                    }
                }
                C.TRACK_TYPE_AUDIO -> {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]

                        // We want to select the first audio track always, and for the rest
                        // we filter what to download by language if provided.
                        if (groupIndex == 0 || trackGroup.matchesLanguage(audioLanguage)) {
                            // Within each accepted audio group, only the format with the highest
                            // bitrate is kept.
                            parameters.addTopScorer(trackGroup) { it.bitrate }
                        }
                    }
                }
                C.TRACK_TYPE_TEXT -> {
                    val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                    for (groupIndex in 0 until trackGroups.length) {
                        val trackGroup = trackGroups[groupIndex]
                        // Text groups are not ranked; every track in every group is selected.
                        parameters.addOverride(TrackSelectionOverride(trackGroup, (0 until trackGroup.length).toList()))
                    }
                }
                else -> {
                    // Disabling renderers other than video, audio and text leaves their tracks out
                    // of the selection.
                    parameters.setRendererDisabled(rendererIndex, true)
                }
            }
        }
        // Replaces, rather than adds to, any selection already made for this period.
        this.replaceTrackSelections(i, parameters.build())
    }
}

/**
 * Add the track which has the highest score provided by [getScore].
 */
private fun DefaultTrackSelector.Parameters.Builder.addTopScorer(trackGroup: TrackGroup, getScore: (Format) -> Int) {
    // An empty group yields null, and no override is added for it.
    val bestTrackIndex = trackGroup.getBestMatchTrackIndex(getScore)
    if (bestTrackIndex != null) {
        addOverride(TrackSelectionOverride(trackGroup, bestTrackIndex))
    }
}

/**
 * @param getScore
 * @return The index of the best match format for [getScore].
 */
fun TrackGroup.getBestMatchTrackIndex(getScore: (Format) -> Int): Int? {
    // A single-track group is returned without scoring. On a tie the earlier index wins because
    // the comparison is strict. For example, scores of 480, 720 and 720 pick index 1.
    return when (length) {
        1 -> 0
        0 -> null
        else -> (0 until length).associateWith { getFormat(it) }
                .entries.reduce { acc, entry -> if (getScore(acc.value) < getScore(entry.value)) entry else acc }
                .key
    }
}

private fun TrackGroup.matchesLanguage(language: String?): Boolean {
    // A null or blank language never matches. Only the first format's language is compared, and
    // case is ignored, so "EN" matches "en".
    return !language.isNullOrBlank() && (length > 0 && getFormat(0).language.equals(language, ignoreCase = true))
}

/**
 * Rank each [Format] by below [maxThresholdForSmallerDimension] or above by [maxThresholdForSmallerDimension].
 * Formats which are below have a higher score to ones above, and the larger the format's smaller dimension is, the higher score.
 */
private fun Format.score(maxThresholdForSmallerDimension: Int): Int {
    // With a threshold of 720, 1920x1080 scores -1080, 1280x720 scores 720 and 854x480 scores 480,
    // so 720p wins.
    val smallerSide = min(height, width)
    return if (smallerSide in 0..maxThresholdForSmallerDimension) smallerSide else -smallerSide
}

/**
 * Obtains the key set id from future playbacks.
 *
 * @return The keySetId if the video was DRM protected, null otherwise.
 */
@Throws(DrmSession.DrmSessionException::class)
fun DownloadHelper.getKeySetId(drmLicenseUrl: String): ByteArray? {
    // Only the first format carrying DRM init data is used, scanning by period, renderer, group
    // and then track. A DrmSessionException from the license download propagates to the caller.
    for (i in 0 until periodCount) {
        val mappedTrackInfo = getMappedTrackInfo(i)
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

            for (groupIndex in 0 until trackGroups.length) {
                val trackGroup = trackGroups[groupIndex]

                for (index in 0 until trackGroup.length) {
                    val trackGroupFormat = trackGroup.getFormat(index)
                    val drmInitData = trackGroupFormat.drmInitData

                    if (drmInitData != null) {
                        return DrmHelper.downloadLicense(drmLicenseUrl, trackGroupFormat)
                    }
                }
            }
        }
    }
    // Returned when no format in any period has DRM init data.
    return null
}
