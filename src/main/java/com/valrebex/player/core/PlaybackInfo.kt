package com.valrebex.player.core

/** What the player plays: where its stream comes from, the video it belongs to, and the offline licence of a protected download. */
class PlaybackInfo private constructor(builder: Builder) {
    val streamProvider: ImmutableStreamProvider = builder.streamProvider
    val videoId: Long = builder.videoId
    val videoTitle: String? = builder.videoTitle
    val videoDescription: String? = builder.videoDescription
    val isLive: Boolean = builder.isLive
    /** Where playback starts, in milliseconds; null for the stream's default position. */
    val startPositionMs: Long? = builder.startPositionMs
    val offlineLicenseId: ByteArray? = builder.offlineLicenseId

    class Builder(internal val streamProvider: ImmutableStreamProvider) {
        internal var videoId = 0L
        internal var videoTitle: String? = null
        internal var videoDescription: String? = null
        internal var isLive = false
        internal var startPositionMs: Long? = null
        internal var offlineLicenseId: ByteArray? = null

        fun setVideoId(videoId: Long) = apply { this.videoId = videoId }
        fun setVideoTitle(title: String?) = apply { videoTitle = title }
        fun setVideoDescription(description: String?) = apply { videoDescription = description }
        fun setIsLive(isLive: Boolean) = apply { this.isLive = isLive }
        fun setStartPositionMs(positionMs: Long?) = apply { startPositionMs = positionMs }
        fun setOfflineLicenseId(keySetId: ByteArray?) = apply { offlineLicenseId = keySetId }
        fun build() = PlaybackInfo(this)
    }
}

/** An audio track of the stream playing, shown to the viewer by [label]. */
data class AudioTrack(val label: String, val language: String?)

/** A subtitles track of the stream playing, shown to the viewer by [label]. */
data class TextTrack(val label: String, val language: String?)
