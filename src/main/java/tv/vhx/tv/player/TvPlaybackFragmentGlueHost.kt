package tv.vhx.tv.player

import androidx.leanback.app.PlaybackSupportFragmentGlueHost
import tv.vhx.R

/** The TV playback fragment as its glue's host, with the seek indicators the glue shows on key presses. */
class TvPlaybackFragmentGlueHost(private val fragment: TvPlaybackFragment) : PlaybackSupportFragmentGlueHost(fragment) {

    fun animateRewindIndicator() = fragment.showSeekIndicator(R.string.tv_player_rewind_indicator)

    fun animateForwardIndicator() = fragment.showSeekIndicator(R.string.tv_player_forward_indicator)
}
