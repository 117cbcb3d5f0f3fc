package tv.vhx.video.playback.preferences

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import tv.vhx.R

/** The playback speeds the player offers, slowest first. */
enum class PlaybackSpeed(val value: Float, @DrawableRes val drawableRes: Int, @StringRes val nameRes: Int) {
    Slowest(0.5f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_0_5),
    Slower(0.75f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_0_75),
    Normal(1f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_1),
    Faster(1.25f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_1_25),
    Fast(1.5f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_1_5),
    Fastest(2f, R.drawable.tv_playback_speed_icon, R.string.playback_speed_2);

    /** The speed after this one, back to the slowest after the fastest. */
    val next: PlaybackSpeed get() = entries[(ordinal + 1) % entries.size]

    companion object {
        /** The position of [speed] in [entries]; a speed not offered counts as [Normal]. */
        fun indexOf(speed: Float): Int = entries.indexOfFirst { it.value == speed }.takeIf { it >= 0 } ?: Normal.ordinal

        fun of(speed: Float): PlaybackSpeed = entries[indexOf(speed)]
    }
}
