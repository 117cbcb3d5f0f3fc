/*
 * Drives offline downloads end to end on a phone home. Tests mark the network as validated Wi-Fi,
 * let ApiServer hold media segments, request downloads through card long-presses and watch the
 * Library's Offline list. holdMedia freezes downloads partway so the queued and downloading states
 * can be seen, and release lets them finish. OfflineDownloads.current exposes the download manager
 * and tracker, which some tests check directly. OfflineVideoViewHolder is bound by hand to test
 * state texts, colours and icons, and WidevineShadow replaces MediaDrm so a licence request
 * reaches the server.
 */
package tv.vhx.lists

import android.media.MediaDrm
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.scheduler.Requirements
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import tv.vhx.ClosedWindows
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.databinding.OfflineVideoCellBinding
import tv.vhx.lists.offline.OfflineDownloads
import tv.vhx.lists.offline.OfflineVideoViewHolder
import tv.vhx.lists.offline.OfflineVideoWithDownload
import tv.vhx.server.ApiServer
import tv.vhx.server.longs
import tv.vhx.util.download.resolveDownloadIconResource

// A phone of a common height, tall enough for the home's rows below its entries (Robolectric's default is 470dp).
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /** Media segments after the first wait until [release]. */
    private fun holdMedia() = synchronized(server.data) { server.data.addProperty("media_held_after", 1) }

    /**
     * Synchronises on server.data, like holdMedia, so each change happens while no other holder of
     * that lock is reading the object.
     */
    private fun release() = synchronized(server.data) { server.data.remove("media_held_after") }

    @Test
    fun downloadGoesQueuedThenDownloadingThenDoneAndCounts() {
        // Signing in as ben means finished downloads are recorded under ben's offline_video_ids on
        // the server.
        VHXApplication.preferences.userId = "ben"
        onWifi()
        holdMedia()
        val home = startHome()
        home.waitFor { "Pilot" in home.texts() }
        home.longPress("Pilot", "Download")
        home.click("Kids")
        home.waitFor { "Harbor (trailer)" in home.texts() }
        // Two downloads are requested, the second from the Kids hub.
        home.longPress("Harbor (trailer)", "Download")
        home.click("Library")
        home.clickCompose("Offline")
        home.waitFor { "Queued" in home.texts() }
        // With segments held, one download sits at 40% and the other is still queued; the Offline
        // count stays 0 until a download completes.
        assertTrue(home.texts().toString(), home.texts().containsAll(listOf("Pilot", "New", "Shorts", "Downloading • 40%", "Offline (0)")))
        // A cell's title, collection and state each have their own place, one below the other.
        val tops = listOf("Pilot", "Shorts", "Downloading • 40%").map { IntArray(2).also(home.view(it)::getLocationInWindow)[1] to home.view(it).height }
        // Each view's bottom (top plus height) must not pass below the next view's top.
        assertTrue(tops.toString(), tops.zipWithNext().all { (a, b) -> a.first + a.second <= b.first })
        release()
        home.waitFor { "Offline (2)" in home.texts() }
        // Both finished cells should show the same short size, built from the server's byte
        // counts, so it must appear exactly twice.
        val size = Formatter.formatShortFileSize(home, 2 * 100 + 4 * 7200 + 4 * 1280L)
        assertEquals(2, home.texts().count { it == size })
        // Completed downloads are reported to the server, which stores both ids under the
        // customer.
        assertEquals(listOf(202L, 101L).sorted(), server.customer("ben").getAsJsonArray("offline_video_ids").longs().sorted())
        // The best video at most 720 lines high (of 480, 720, 1080) and the best audio (of 64, 128 kbit/s).
        assertEquals(listOf(StreamKey(0, 0, 1), StreamKey(0, 1, 1)), OfflineDownloads.current.tracker.getDownloadRequest("101")!!.streamKeys.sorted())
        // The tracks that were not chosen are never fetched.
        assertFalse(server.requests.any { "/1080/" in it || "/64/" in it })
    }

    @Test
    fun cancelADownload() {
        onWifi()
        holdMedia()
        val home = startHome()
        home.waitFor { "Pilot" in home.texts() }
        home.longPress("Pilot", "Download")
        home.click("Library")
        home.clickCompose("Offline")
        home.waitFor { "Downloading • 40%" in home.texts() }
        // Clicking the downloading cell stops the download, as the Stopped state awaited below
        // shows.
        home.click("Pilot")
        release() // the stop lands when the segment being fetched arrives
        home.waitFor { "Stopped" in home.texts() }
        // Cancel removes the download from the list and from the tracker.
        home.click("Cancel")
        home.waitFor { "Pilot" !in home.texts() }
        assertNull(OfflineDownloads.current.tracker.getDownload("101"))
    }

    @Test
    @Config(shadows = [WidevineShadow::class])
    fun aRefusedLicenceShowsAFailedDownloadWithCancelAndItsBadges() {
        // Under WidevineShadow the download asks for a licence and is refused, so its cell ends up
        // Stopped with a Cancel button beside the Leaving soon and New badges.
        VHXApplication.preferences.userId = "ada"
        onWifi()
        val home = startHome()
        home.waitFor { "The Crossing" in home.texts() }
        home.longPress("The Crossing", "Download")
        home.click("Library")
        home.clickCompose("Offline")
        home.waitFor { "The Crossing" in home.texts() }
        assertTrue(home.texts().containsAll(listOf("Stopped", "Cancel", "Leaving soon", "New")))
        // The exact request line proves that the licence was actually requested.
        assertTrue("POST /drm/license" in server.requests)
        home.click("Cancel")
        home.waitFor { "The Crossing" !in home.texts() }
    }

    @Test
    fun rowStateTextColourAndIcon() {
        val cell = OfflineVideoViewHolder(OfflineVideoCellBinding.inflate(LayoutInflater.from(startHome())))
        val video = OfflineVideo(1, "Pilot", null, "Shorts")
        // row binds a download whose progress reads 42% and whose size reads 34 kB, then returns
        // the state text, its colour, and the visibility of the progress bar and the cancel
        // button.
        fun row(state: Int, notMet: Int = 0, failed: Boolean = false, completed: Boolean = false) = cell.run {
            bind(OfflineVideoWithDownload(video, notMet, state, 42, failed, completed, 34_120))
            listOf(binding.offlineVideoStateText.text.toString(), binding.offlineVideoStateText.currentTextColor,
                binding.offlineVideoProgress.visibility, binding.offlineVideoCancel.visibility)
        }
        // Opaque grey marks waiting and stopped states; a completed row uses a translucent white
        // instead.
        val grey = 0xFF9E9E9E.toInt()
        assertEquals(listOf("Waiting for Wi-Fi", grey, View.VISIBLE, View.GONE), row(Download.STATE_QUEUED, Requirements.NETWORK_UNMETERED))
        assertEquals("Queued", row(Download.STATE_QUEUED, Requirements.DEVICE_IDLE)[0]) // only the network bits wait for Wi-Fi
        assertEquals(listOf("Stopped", grey, View.VISIBLE, View.VISIBLE), row(Download.STATE_STOPPED))
        assertEquals("Downloading • 42%", row(Download.STATE_DOWNLOADING)[0])
        // A restarting download marked completed still reads Downloading, with no percentage.
        assertEquals("Downloading", row(Download.STATE_RESTARTING, completed = true)[0])
        assertEquals(listOf("34 kB", 0x99FFFFFF.toInt(), View.GONE, View.GONE), row(Download.STATE_COMPLETED))
        // A failed download looks just like a stopped one, cancel button included.
        assertEquals(listOf("Stopped", grey, View.VISIBLE, View.VISIBLE), row(Download.STATE_FAILED, failed = true))
        // For the icon, a network requirement gives the Wi-Fi icon, charging gives the queued
        // icon, and a removal gives none.
        assertEquals(R.drawable.ic_download_wifi, resolveDownloadIconResource(Download.STATE_QUEUED, Requirements.NETWORK))
        assertEquals(R.drawable.ic_download_queued, resolveDownloadIconResource(Download.STATE_QUEUED, Requirements.DEVICE_CHARGING))
        assertNull(resolveDownloadIconResource(Download.STATE_REMOVING, 0))
    }

    @Test
    fun theTrackerCountsQueuedButNotFailedDownloads() {
        onWifi()
        holdMedia()
        startHome()
        val downloads = OfflineDownloads.current
        // With no retries, the download of the missing file fails at once instead of being
        // retried.
        downloads.downloadManager.minRetryCount = 0
        fun add(id: String, path: String) = downloads.downloadManager.addDownload(DownloadRequest.Builder(id, android.net.Uri.parse(server.url + path)).build())
        // Request ids are video ids, as the app's own are (its server sync reads a finished one's as a number).
        val (missing, held, queued) = listOf("999", "101", "102")
        add(missing, "media/999/720/1.m4s")
        // This request asks for a segment after the first, so holdMedia keeps it in progress until
        // release.
        add(held, "media/101/720/3.m4s")
        add(queued, "media/101/720/1.m4s")
        val home = startHome()
        home.waitFor { downloads.tracker.getDownload(missing)?.state == Download.STATE_FAILED && downloads.tracker.getDownload(queued) != null }
        // A failed download counts neither as downloaded nor as having a request, while the queued
        // one already counts as downloaded.
        assertFalse(downloads.tracker.isDownloaded(missing))
        assertNull(downloads.tracker.getDownloadRequest(missing))
        assertTrue(downloads.tracker.isDownloaded(queued))
        assertEquals(Download.STATE_QUEUED, downloads.tracker.getDownload(queued)!!.state)
        // Lets the held download finish.
        release()
    }
}

/** Robolectric has no DRM module: this Widevine stand-in opens sessions and makes key requests, for the licence server to answer. */
@Implements(MediaDrm::class)
class WidevineShadow {
    /**
     * Returns a fixed one-byte session id.
     */
    @Implementation
    fun openSession(): ByteArray = byteArrayOf(1)

    /**
     * Builds a KeyRequest through ReflectionHelpers and sets its data to init, so the licence
     * request carries the init data.
     */
    @Implementation
    fun getKeyRequest(scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, parameters: HashMap<String, String>?): MediaDrm.KeyRequest =
        ReflectionHelpers.callConstructor(MediaDrm.KeyRequest::class.java).also {
            ReflectionHelpers.setField(it, "mData", init)
            ReflectionHelpers.setField(it, "mDefaultUrl", "")
        }
}
