// Stand-in for the video-analytics SDK's repeating timer (com.npaw.core).
package com.npaw.core.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Calls [listener] every [interval] ms on the looper of the thread that created it (the main
 * looper if that thread has none), with the ms elapsed since the previous tick, from start() until
 * stop(). After destroy() it never starts again.
 */
class Timer(private val listener: TimerEventListener, private val interval: Long) {

    interface TimerEventListener {
        fun onTimerEvent(delta: Long)
    }

    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var running = false
    private var destroyed = false
    private var lastTick = 0L

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val now = SystemClock.elapsedRealtime()
            listener.onTimerEvent(now - lastTick)
            lastTick = now
            if (running) handler.postDelayed(this, interval)
        }
    }

    fun start() {
        if (running || destroyed) return
        running = true
        lastTick = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, interval)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun destroy() {
        stop()
        destroyed = true
    }
}
