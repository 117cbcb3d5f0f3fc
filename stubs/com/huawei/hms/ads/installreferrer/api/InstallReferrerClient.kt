// Stands in for Huawei's install-referrer client (not served), which Branch links to: AppGallery's referrer service is never available here.
package com.huawei.hms.ads.installreferrer.api

import android.content.Context

class InstallReferrerClient private constructor() {

    class Builder(private val context: Context) {
        fun build() = InstallReferrerClient()
    }

    /** Reports at once that the service is unavailable (response code 1), as on a device without AppGallery. */
    fun startConnection(listener: InstallReferrerStateListener) = listener.onInstallReferrerSetupFinished(1)

    fun getInstallReferrer(): ReferrerDetails = throw IllegalStateException("Not connected")

    fun endConnection() {}

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(
    private val installReferrer: String,
    private val referrerClickTimestampSeconds: Long,
    private val installBeginTimestampSeconds: Long,
) {
    fun getInstallReferrer() = installReferrer
    fun getReferrerClickTimestampSeconds() = referrerClickTimestampSeconds
    fun getInstallBeginTimestampSeconds() = installBeginTimestampSeconds
}
