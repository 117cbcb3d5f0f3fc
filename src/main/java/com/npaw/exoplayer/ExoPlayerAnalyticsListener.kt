/*
 * Collects playback statistics from ExoPlayer analytics callbacks, which an adapter reads through
 * the public getters. Dropped frames and loaded bytes are summed, while the bandwidth estimate and
 * the codecs keep only the latest value. reset clears every statistic but leaves the registered
 * adapter in place. The adapter link is used only to react to audio being enabled after join.
 */
package com.npaw.exoplayer

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.npaw.analytics.utils.Log.analytics
import com.npaw.shared.extensions.Log

class ExoPlayerAnalyticsListener  : AnalyticsListener {

    private var commonExoplayerAdapter: CommonExoPlayerAdapter? = null

    val droppedFrames: Int
        get() = mDroppedFrames

    /**
     * This is a running total, so two callbacks reporting 3 and 5 dropped frames give 8 until
     * reset.
     */
    private var mDroppedFrames = 0

    val totalBytesAccumulated: Long
        get() = totalBytes

    private var totalBytes: Long = 0

    val bitrateEstimate: Long
        get() = mBitrateEstimate

    private var mBitrateEstimate: Long = 0

    val videoCodec: String?
        get() = mVideoCodec

    private var mVideoCodec: String? = null

    val audioCodec: String?
        get() = mAudioCodec

    private var mAudioCodec: String? = null

    fun registerCommonExoplayerAdapter(exoPlayerAdapter: CommonExoPlayerAdapter)
    {
        this.commonExoplayerAdapter = exoPlayerAdapter
    }

    fun unregisterCommonExoplayerAdapter() {
        this.commonExoplayerAdapter = null
    }

    override fun onEvents(player: Player, events: AnalyticsListener.Events) {
        if (events.contains(AnalyticsListener.EVENT_AUDIO_ENABLED)) {
            // Audio enabled before join is ignored, and with no adapter registered the check is
            // false, so nothing happens.
            if(commonExoplayerAdapter?.flagsState?.isJoined == true) {
                Log.analytics.debug("onEvents: EVENT_AUDIO_ENABLED")
                commonExoplayerAdapter?.skipBufferDueToAudio()
            }
        }
    }
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrame: Int, elapsedMs: Long) {
        mDroppedFrames += droppedFrame
    }

    /**
     * Bytes add up across callbacks, but each new estimate replaces the previous one.
     */
    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
        totalBytes += totalBytesLoaded
        mBitrateEstimate = bitrateEstimate
    }

    /**
     * Stores the codecs string of the newest input format, which may be null.
     */
    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        mAudioCodec = format.codecs
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
        mVideoCodec = format.codecs
    }

    fun reset() {
        mDroppedFrames = 0
        this.totalBytes = 0
        mBitrateEstimate = 0
        mVideoCodec = null
        mAudioCodec = null
    }
}
