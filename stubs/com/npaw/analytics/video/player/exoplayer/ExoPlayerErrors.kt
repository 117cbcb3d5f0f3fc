// Stand-in for the video-analytics SDK's ExoPlayer error reporting (com.npaw.analytics).
package com.npaw.analytics.video.player.exoplayer

import com.google.android.exoplayer2.PlaybackException
import com.npaw.analytics.video.player.PlayerAdapter

/**
 * An ExoPlayer error stops playback, so it is reported as fatal: the error (its code, the code's
 * name and the message with its cause), then the stop that ends the view.
 */
fun PlayerAdapter<*>.handleExoPlayerError(error: PlaybackException, code: String, codeName: String) {
    val metadata = listOfNotNull(error.message, error.cause?.toString()).joinToString(": ")
    fireError(code, codeName, metadata, error)
    fireStop()
}
