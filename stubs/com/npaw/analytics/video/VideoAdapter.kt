// Stand-in for the video-analytics SDK's video session (com.npaw.analytics): the owner of a content adapter and its ad adapter.
package com.npaw.analytics.video

import com.npaw.analytics.video.player.Flags
import com.npaw.analytics.video.player.FlagsState
import com.npaw.analytics.video.player.PlayerAdapter

/** The session's own flags hold its ad break state; a live session reports playhead -1. */
class VideoAdapter(val adAdapter: PlayerAdapter<*>?, val isLive: Boolean) {
    val flagsState = FlagsState(Flags())
}
