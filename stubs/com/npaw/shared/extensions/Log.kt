// Stand-in for the video-analytics SDK's logging (com.npaw.shared): named loggers over android.util.Log.
package com.npaw.shared.extensions

/** The SDK's log root; each module adds its logger to it as an extension (`Log.analytics`, `Log.balancer`). */
object Log {

    class Logger(private val tag: String) {
        fun verbose(message: String) { android.util.Log.v(tag, message) }
        fun debug(message: String) { android.util.Log.d(tag, message) }
        fun warn(message: String) { android.util.Log.w(tag, message) }
        fun error(message: String) { android.util.Log.e(tag, message) }
    }
}
