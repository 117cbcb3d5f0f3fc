// Stand-in for the video-analytics SDK's analytics logger (com.npaw.analytics).
package com.npaw.analytics.utils

import com.npaw.shared.extensions.Log as SharedLog

object Log {
    private val logger = SharedLog.Logger("NpawAnalytics")

    val SharedLog.analytics: SharedLog.Logger get() = logger
}
