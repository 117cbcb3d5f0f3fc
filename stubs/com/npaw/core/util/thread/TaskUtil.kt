// Stand-in for the video-analytics SDK's thread helpers (com.npaw.core).
package com.npaw.core.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object TaskUtil {

    /**
     * Runs [block] on [looper]'s thread and returns its result: at once when already there or
     * when no looper is given, else posted there and waited for (null if the looper is gone or
     * does not answer within a second).
     */
    fun <T> runSyncIn(looper: Looper?, block: () -> T): T? {
        if (looper == null || looper.thread == Thread.currentThread()) return block()
        val done = CountDownLatch(1)
        var result: T? = null
        var failure: Throwable? = null
        val posted = Handler(looper).post {
            try {
                result = block()
            } catch (t: Throwable) {
                failure = t
            } finally {
                done.countDown()
            }
        }
        if (!posted || !done.await(1, TimeUnit.SECONDS)) return null
        failure?.let { throw it }
        return result
    }
}
