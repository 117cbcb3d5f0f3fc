package com.valrebex.player.core

/** What the player reports to analytics; [value] is the event's name. */
enum class VideoEventType {
    FIRST_PLAY, PLAY, PAUSE, SEEK, TIMEUPDATE, ENDED, ERROR,
    PLAYBACK_SPEED_CHANGE, SUBTITLES_ENABLED, SUBTITLES_DISABLED, ENTER_FULLSCREEN,
    STREAMING_TO_CHROMECAST, BUMPER_STARTED, BUMPER_SKIPPED;

    val value: String get() = name.lowercase()
}
