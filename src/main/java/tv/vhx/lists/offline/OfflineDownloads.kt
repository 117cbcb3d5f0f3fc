package tv.vhx.lists.offline

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.MimeTypes
import com.valrebex.player.offline.DownloadTracker
import com.valrebex.player.offline.completed
import com.valrebex.player.offline.failed
import com.valrebex.player.offline.getKeySetId
import com.valrebex.player.offline.loadDownloads
import com.valrebex.player.offline.updateTrackSelectionParams
import io.reactivex.Completable
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.ui.badge.ThumbnailBadgeCache

/**
 * The app's downloads (created once by the app, see [VHXApplication.offlineDownloads]): ExoPlayer's
 * DownloadManager over a cache in the app's files, its [tracker], and the flow that starts a download
 * (the video's DASH stream, the track choice, the licence of protected media).
 */
class OfflineDownloads(private val context: Context) {

    private val dataSourceFactory = OkHttpDataSource.Factory(RestClient.okHttpClient)
    private val databaseProvider = StandaloneDatabaseProvider(context)
    private val scope = MainScope()

    /** Counts the changes of the customer's offline videos on the server (a completed or removed download). */
    val serverChanges = MutableStateFlow(0)

    val downloadManager = DownloadManager(
        context, databaseProvider, SimpleCache(File(context.filesDir, "downloads"), NoOpCacheEvictor(), databaseProvider),
        dataSourceFactory, Executors.newFixedThreadPool(2),
    ).apply {
        // One download at a time; the others wait queued.
        maxParallelDownloads = 1
        addListener(ServerSync())
        resumeDownloads()
    }

    val tracker = DownloadTracker(downloadManager)

    /** Videos whose download could not start (no stream, a refused licence), by id, shown as failed. */
    private val failedToStart = ConcurrentHashMap<Long, OfflineVideo>()

    /** Keeps the badge cache to the downloaded videos (before any new download adds to it), then fetches the badges it lacks. */
    private val badgeSync = scope.launch {
        val ids = downloadManager.loadDownloads().keys.mapNotNull { it.toLongOrNull() }.toSet()
        ThumbnailBadgeCache.setOfflineVideoIds(ids)
        scope.launch {
            for (id in ids.filter { ThumbnailBadgeCache.get(it) == null }) {
                runCatching { VimeoOTTApiClient.SiteApiClient().video(id).get().await() }
                    .onSuccess { ThumbnailBadgeCache.putIfOffline(id, it.thumbnailBadges) }
            }
        }
    }

    /** Downloads [video], listed under [parentName]. */
    fun download(video: Video, parentName: String?) {
        val offlineVideo = OfflineVideo(video.id, video.title, video.thumbnails, parentName)
        failedToStart.remove(video.id)
        scope.launch {
            badgeSync.join()
            ThumbnailBadgeCache.put(video.id, video.thumbnailBadges)
            try {
                val stream = VimeoOTTApiClient.SiteApiClient().video(video.id).delivery().await().streams.first { it.method == "dash" }
                val mediaItem = MediaItem.Builder().setUri(stream.url).setMimeType(MimeTypes.APPLICATION_MPD).build()
                val helper = DownloadHelper.forMediaItem(context, mediaItem, DefaultRenderersFactory(context), dataSourceFactory)
                try {
                    helper.prepared()
                    helper.updateTrackSelectionParams(context, MAX_VIDEO_SMALLER_DIMENSION, Locale.getDefault().language)
                    val keySetId = stream.licenseUrl?.let { withContext(Dispatchers.IO) { helper.getKeySetId(it) } }
                    val data = RestClient.gson.toJson(offlineVideo).toByteArray()
                    downloadManager.addDownload(helper.getDownloadRequest(video.id.toString(), data).copyWithKeySetId(keySetId))
                } finally {
                    helper.release()
                }
            } catch (e: Exception) {
                SentryLogcatAdapter.w(TAG, "Download of video ${video.id} failed to start", e)
                failedToStart[video.id] = offlineVideo
            }
        }
    }

    /** Stops a video's queued or running download (its row then offers Cancel), or resumes a stopped one. */
    fun toggleStop(videoId: Long) {
        val id = videoId.toString()
        when (tracker.getDownload(id)?.state) {
            Download.STATE_QUEUED, Download.STATE_DOWNLOADING -> downloadManager.setStopReason(id, STOPPED_BY_USER)
            Download.STATE_STOPPED -> downloadManager.setStopReason(id, Download.STOP_REASON_NONE)
        }
    }

    /** Cancels a video's download, deleting what it downloaded (or forgets one that failed to start). */
    fun cancel(videoId: Long) {
        if (failedToStart.remove(videoId) == null) downloadManager.removeDownload(videoId.toString())
    }

    /** The offline rows, oldest first: the tracked downloads with their live progress, then those that failed to start. */
    fun rows(): List<OfflineVideoWithDownload> {
        val current = downloadManager.currentDownloads.associateBy { it.request.id }
        val downloads = tracker.downloads.values.map { current[it.request.id] ?: it }.sortedBy { it.startTimeMs }
        return downloads.map { download ->
            OfflineVideoWithDownload(
                RestClient.gson.fromJson(String(download.request.data), OfflineVideo::class.java),
                downloadManager.notMetRequirements, download.state, download.percentDownloaded.toInt().coerceAtLeast(0),
                download.failed, download.completed, download.bytesDownloaded,
            )
        } + failedToStart.values.map { OfflineVideoWithDownload(it, 0, Download.STATE_FAILED, 0, true, false, 0) }
    }

    private suspend fun DownloadHelper.prepared() = suspendCancellableCoroutine { continuation ->
        prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) = continuation.resume(Unit)
            override fun onPrepareError(helper: DownloadHelper, e: IOException) = continuation.resumeWithException(e)
        })
    }

    /** Tells the server of each completed and each removed download, so they count among the customer's offline videos. */
    private inner class ServerSync : DownloadManager.Listener {
        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            if (download.completed) tellServer { it.add(download.request.id.toLong()) }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            tellServer { it.remove(download.request.id.toLong()) }
            ThumbnailBadgeCache.setOfflineVideoIds(tracker.downloads.keys.mapNotNull { it.toLongOrNull() }.toSet() - download.request.id.toLong())
        }

        private fun tellServer(call: (VimeoOTTApiClient.OfflineContentApi) -> Completable) {
            call(VimeoOTTApiClient.offlineContentApi).subscribe(
                { serverChanges.update { it + 1 } },
                { SentryLogcatAdapter.w(TAG, "The server was not told of an offline video", it) },
            )
        }
    }

    companion object {
        private const val TAG = "OfflineDownloads"

        /** Downloads keep the best video whose smaller side is at most this. */
        private const val MAX_VIDEO_SMALLER_DIMENSION = 720

        private const val STOPPED_BY_USER = 1

        val current: OfflineDownloads get() = (VHXApplication.context as VHXApplication).offlineDownloads
    }
}
