package com.valrebex.player.core

/** What the player needs to play a video: where its stream comes from, its id, and the offline licence of a protected download. */
class PlaybackInfo private constructor(
    val streamProvider: ImmutableStreamProvider,
    val videoId: Long?,
    val offlineLicenseId: ByteArray?,
) {
    class Builder(private val streamProvider: ImmutableStreamProvider) {
        private var videoId: Long? = null
        private var offlineLicenseId: ByteArray? = null

        fun setVideoId(videoId: Long) = apply { this.videoId = videoId }

        fun setOfflineLicenseId(keySetId: ByteArray?) = apply { offlineLicenseId = keySetId }

        fun build() = PlaybackInfo(streamProvider, videoId, offlineLicenseId)
    }
}
