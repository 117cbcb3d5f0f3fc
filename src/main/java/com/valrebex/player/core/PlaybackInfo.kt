package com.valrebex.player.core

/** Where a video's stream is fetched from. */
interface StreamProvider {
    val streamUrl: String
}

/** A stream URL known in advance. */
class ImmutableStreamProvider(override val streamUrl: String) : StreamProvider

/** What the player plays: the stream and the video it belongs to. */
class PlaybackInfo private constructor(builder: Builder) {
    val streamProvider: StreamProvider = builder.streamProvider
    val videoId: Long = builder.videoId
    val videoTitle: String? = builder.videoTitle
    val videoDescription: String? = builder.videoDescription
    val isLive: Boolean = builder.isLive
    /** Where playback starts, in milliseconds; null for the stream's default position. */
    val startPositionMs: Long? = builder.startPositionMs

    class Builder(internal val streamProvider: StreamProvider) {
        internal var videoId = 0L
        internal var videoTitle: String? = null
        internal var videoDescription: String? = null
        internal var isLive = false
        internal var startPositionMs: Long? = null

        fun setVideoId(videoId: Long) = apply { this.videoId = videoId }
        fun setVideoTitle(title: String?) = apply { videoTitle = title }
        fun setVideoDescription(description: String?) = apply { videoDescription = description }
        fun setIsLive(isLive: Boolean) = apply { this.isLive = isLive }
        fun setStartPositionMs(positionMs: Long?) = apply { startPositionMs = positionMs }
        fun build() = PlaybackInfo(this)
    }
}

/** An audio track of the stream playing, shown to the viewer by [label]. */
data class AudioTrack(val label: String, val language: String?)

/** A subtitles track of the stream playing, shown to the viewer by [label]. */
data class TextTrack(val label: String, val language: String?)
