package com.valrebex.player.offline

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import io.sentry.android.core.SentryLogcatAdapter
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tracks media which has been downloaded.
 */
class DownloadTracker(downloadManager: DownloadManager) {

    /**
     * Listens for changes in the tracked downloads.
     */
    interface Listener {

        /**
         * Called when the tracked downloads changed.
         */
        fun onDownloadsChanged()
    }

    companion object {
        private const val TAG = "DownloadTracker"
    }

    /**
     * Notifications iterate over a snapshot, so listeners may add or remove themselves during a
     * callback.
     */
    private val listeners: CopyOnWriteArraySet<Listener> = CopyOnWriteArraySet()
    // Written by the background index load and by the download manager's listener.
    private val downloadMap: ConcurrentHashMap<String, Download> = ConcurrentHashMap()
    private val downloadIndex: DownloadIndex = downloadManager.downloadIndex
    /**
     * Exposes the live map, not a copy, so later updates and removals show through.
     */
    val downloads: Map<String, Download>
        get() {
            return downloadMap
        }

    init {
        // Registered before loading starts, so changes reported while the index is being read
        // still reach the map.
        downloadManager.addListener(DownloadManagerListener())
        // The load is asynchronous, which means downloads can still be empty right after
        // construction.
        loadDownloads()
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Partially downloaded downloads also return true. Use [getDownload] to check if the
     * download state is in progress for instance.
     *
     * @param mediaId Video id.
     * @return True if the download is found and its state is not [Download.STATE_FAILED]
     */
    fun isDownloaded(mediaId: String): Boolean {
        val download = downloadMap[mediaId]
        // Queued, in-progress and completed downloads all count; only failed ones are excluded.
        return download != null && download.state != Download.STATE_FAILED
    }

    /**
     * @param mediaId Video id.
     * @return A download request if the video is found and not failed.
     */
    fun getDownloadRequest(mediaId: String): DownloadRequest? {
        val download = downloadMap[mediaId]
        return if (download != null && download.state != Download.STATE_FAILED) {
            download.request
        } else null
    }

    /**
     * @param mediaId Video id.
     * @return The download object from ExoPlayer.
     */
    fun getDownload(mediaId: String): Download? {
        return downloadMap[mediaId]
    }

    private fun loadDownloads() {

        // Perform download index queries in a background thread pool
        GlobalScope.launch(Dispatchers.IO) {
            try {
                downloadIndex.getDownloads().use { loadedDownloads ->
                    while (loadedDownloads.moveToNext()) {
                        val download = loadedDownloads.download
                        // A state the listener has reported meanwhile is newer than the index row.
                        downloadMap.putIfAbsent(download.request.id, download)
                    }
                }
            } catch (e: IOException) {
                // The failure is logged and not rethrown; entries read before the error stay in
                // the map.
                SentryLogcatAdapter.w(TAG, "Failed to query downloads", e)
            }
        }
    }

    private inner class DownloadManagerListener : DownloadManager.Listener {
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            // Replaces any earlier entry for this id before notifying listeners.
            downloadMap[download.request.id] = download
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            // After removal, isDownloaded and getDownload return false and null for this id.
            downloadMap.remove(download.request.id)
            for (listener in listeners) {
                listener.onDownloadsChanged()
            }
        }
    }

}
