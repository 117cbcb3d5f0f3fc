package com.valrebex.player.drm

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import tv.vhx.api.RestClient

object DrmHelper {

    /**
     * Fetches a Widevine offline licence for [format] from [licenseUrl]. Blocks; call it off the main thread.
     *
     * @return The key set id that plays the download offline.
     */
    @Throws(DrmSession.DrmSessionException::class)
    fun downloadLicense(licenseUrl: String, format: Format): ByteArray {
        val helper = OfflineLicenseHelper.newWidevineInstance(
            licenseUrl, OkHttpDataSource.Factory(RestClient.okHttpClient), DrmSessionEventListener.EventDispatcher()
        )
        return try {
            helper.downloadLicense(format)
        } finally {
            helper.release()
        }
    }
}
