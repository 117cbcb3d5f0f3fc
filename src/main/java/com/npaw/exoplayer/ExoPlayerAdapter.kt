/*
 * Adapts CommonExoPlayerAdapter to ExoPlayer. An error first goes through the base handler and
 * then to handleExoPlayerError with its code and name. Bitrate is read from the current track
 * format on the player's application looper, with the base estimate as the fallback.
 */
package com.npaw.exoplayer

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.exoplayer.handleExoPlayerError
import com.npaw.core.util.thread.TaskUtil
import com.npaw.shared.extensions.Log

class ExoPlayerAdapter(context: Context, player: ExoPlayer) : CommonExoPlayerAdapter(context, player){

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // The numeric code is passed as a string, so errorCode 1000 is sent as "1000" alongside
        // the readable code name.
        handleExoPlayerError(error, "${error.errorCode}", error.errorCodeName)
        skipStateChangedIdle = true
        Log.analytics.debug("onPlayerError: $error")
    }

    override fun getBitrate(): Long {
        // Reading inside runSyncIn on applicationLooper keeps player access on the player's own
        // thread, and a null player makes the block yield null.
        val videoFormat: Format? = TaskUtil.runSyncIn(player?.applicationLooper) {
            player?.videoFormat
        }
        // Video bitrate wins, and audio bitrate is used only for audio-only content. Any null,
        // or a format that declares no bitrate (Format.NO_VALUE), falls back to bitrateEstimate.
        return (if (videoFormat != null) {
            videoFormat.bitrate.takeIf { it != Format.NO_VALUE }?.toLong()
        } else if (isOnlyAudio()) {
            TaskUtil.runSyncIn(player?.applicationLooper) {
                player?.audioFormat?.bitrate?.takeIf { it != Format.NO_VALUE }?.toLong()
            }
        } else {
            null
        }) ?: getBitrateEstimate()
    }
}
