// Stand-in for the video-analytics SDK's balancer logger (com.npaw.balancer).
package com.npaw.balancer.utils.extensions

import com.npaw.shared.extensions.Log as SharedLog

object Log {
    private val logger = SharedLog.Logger("NpawBalancer")

    val SharedLog.balancer: SharedLog.Logger get() = logger
}
