/*
 * Runs on each join-timer tick to detect when playback has joined. The first tick records the
 * playhead, and later ticks call joinAndStopTimer once the playhead passes it, or once a live
 * player is ready.
 */
package com.npaw.exoplayer

import com.google.android.exoplayer2.Player
import com.npaw.core.util.thread.TaskUtil.runSyncIn

internal class JoinTimerListener(
    private val adapter: CommonExoPlayerAdapter
) : com.npaw.core.util.Timer.TimerEventListener {

    override fun onTimerEvent(delta: Long) {
        runSyncIn(adapter.getPlayer()?.applicationLooper) {
            onJoin()
        }
    }

    /**
     * Does nothing during ad breaks. Example: the first tick reads 3.0 s; a later 3.2 s tick
     * joins, while 3.0 s keeps waiting.
     */
    fun onJoin() {
        if (adapter.videoAdapter?.flagsState?.isAdBreakStarted == true) return
        if (adapter.startPlayhead == null) {
            adapter.startPlayhead = adapter.getPlayhead()
        } else if (adapter.startPlayhead != null) {
            val localStartPlayhead = adapter.startPlayhead!!
            adapter.getPlayhead()?.takeIf { it > localStartPlayhead }?.let {
                adapter.joinAndStopTimer()
            }
            if (adapter.isLive() || adapter.videoAdapter?.isLive == true) {
                adapter.getPlayer()?.takeIf { it.playbackState == Player.STATE_READY }?.let {
                    adapter.joinAndStopTimer()
                }
            }
        }
    }
}
