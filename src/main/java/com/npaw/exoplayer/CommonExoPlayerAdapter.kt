/*
 * Connects an ExoPlayer instance to the analytics PlayerAdapter lifecycle. It subscribes itself
 * and an ExoPlayerAnalyticsListener to the player, then turns playback-state, play-when-ready and
 * position-discontinuity callbacks into start, join, buffer, seek, pause, resume and stop events.
 * Player state is read through runSyncIn on the player's application looper. While the owning
 * video adapter reports an ad break, error and buffer events go to the ad adapter instead. A
 * periodic timer driving JoinTimerListener fires join once the playhead advances after start. An
 * optional legacy mode suppresses one buffer after an audio change or an ad-break transition for a
 * limited window.
 */
package com.npaw.exoplayer

import android.content.Context

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.MimeTypes
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.analytics.video.player.PlayerInfo
import com.npaw.core.util.StringUtil
import com.npaw.core.util.thread.TaskUtil.runSyncIn
import com.npaw.shared.extensions.Log

import java.util.TimerTask

/**
 * registerListeners runs from init, so a subclass's addListenersToPlayer override is invoked
 * before that subclass's own properties are initialised.
 */
abstract class CommonExoPlayerAdapter(
    context: Context?,
    player: ExoPlayer?,
    private val analyticsListener: ExoPlayerAnalyticsListener = ExoPlayerAnalyticsListener()
) : PlayerAdapter<ExoPlayer>(player, null), PlayerInfo, Player.Listener {

    /**
     * When set, getThroughput uses this meter's estimate ahead of the analytics listener's
     * estimate.
     */
    var bandwidthMeter: BandwidthMeter? = null
    /**
     * When true, every media item transition also calls fireStart.
     */
    var autoPlayOnTransition: Boolean = false

    /**
     * Used to avoid firing an unnecessary buffer right after a discontinuity or an audio change
     */
    private var skipNextBuffer = false
    /**
     * Holds the timer of the current skip window. Each new window replaces it, and its task
     * compares identity so that a replaced timer cannot clear the flags.
     */
    private var skipNextBufferTimer: java.util.Timer? = null
    /**
     * Media item index captured at fireStart. onPositionDiscontinuity compares the current index
     * against it to detect a move to another item, which stops the view.
     */
    private var currentWindowIndex = 0
    /**
     * One-shot flag: it suppresses the stop for the next STATE_IDLE and is cleared on that idle
     * whether or not it was used.
     */
    protected var skipStateChangedIdle = false
    /**
     * Gates all skip-next-buffer logic; while false, neither skip method opens a window.
     */
    private var legacyBufferBehaviour = false
    /**
     * When true, a skipped buffer is replaced by firing the recorded lastRelevantEvent instead of
     * being dropped silently.
     */
    private var fireRelatedEventBufferBehaviour = false
    /**
     * Last content position in milliseconds. It is not updated while an ad plays, so the playhead
     * stays at the content position.
     */
    var lastPosition: Long = 0
    /**
     * Drives JoinTimerListener. It is started on the first fireStart and after non-removal
     * discontinuities, and stopped by joinAndStopTimer.
     */
    private var joinTimer: com.npaw.core.util.Timer? = null
    /**
     * Playhead in seconds recorded on the first join tick; join fires once the playhead exceeds
     * it. It is cleared by reset and on non-removal discontinuities.
     */
    internal var startPlayhead: Double? = null
    private var lastBitrate: Long? = null
    /**
     * Name of the event fired in place of a skipped buffer begin; it is cleared after firing or
     * when the skip window ends.
     */
    private var lastRelevantEvent: String? = null

    /**
     * When true, MEDIA_ITEM_REMOVED discontinuities don't fire the STOP event.
     * Setting it to false also clears ignoreNextMediaItemRemoval.
     */
    var ignoreMediaItemRemovals: Boolean = false
        set(value) {
            field = value
            if (!field) {
                ignoreNextMediaItemRemoval = value
            }
        }

    /**
     * Library will ignore the next remove event if it's true.
     * Will be reset to false after ignoring one event.
     */
    var ignoreNextMediaItemRemoval: Boolean = false

    /**
     * Only after this call do skipBufferDueToAudio and the ad-break auto-transition open skip
     * windows; fireRelatedEvent chooses replacing the skipped buffer with an event.
     */
    fun enableLegacyBufferBehaviour(fireRelatedEvent: Boolean = false) {
        legacyBufferBehaviour = true
        fireRelatedEventBufferBehaviour = fireRelatedEvent
    }

    init {
        registerListeners()
    }

    /**
     * Order: base registration, then the listener gets its back-reference, then both listeners
     * attach to the player, then a fresh join timer replaces any previous one.
     */
    final override fun registerListeners() {
        super.registerListeners()
        analyticsListener.registerCommonExoplayerAdapter(this)
        addListenersToPlayer()
        initJoinTimer()
    }

    /**
     * Teardown mirrors registration. The timer is destroyed and nulled, so later start and stop
     * calls on it are no-ops.
     */
    override fun unregisterListeners() {
        removeListenersFromPlayer()
        analyticsListener.unregisterCommonExoplayerAdapter()
        joinTimer?.destroy()
        joinTimer = null

        super.unregisterListeners()
    }

    protected open fun addListenersToPlayer() {
        getPlayer()?.let {
            // ExoPlayer must be accessed on its application looper, so adding and removing
            // listeners is done there.
            runSyncIn(it.applicationLooper) {
                getPlayer()?.addListener(this)
                getPlayer()?.addAnalyticsListener(analyticsListener)
            }
        }
    }

    protected open fun removeListenersFromPlayer() {
        getPlayer()?.let {
            runSyncIn(it.applicationLooper) {
                getPlayer()?.removeListener(this)
                getPlayer()?.removeAnalyticsListener(analyticsListener)
            }
        }
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
        if (autoPlayOnTransition) {
            fireStart()
        }
    }

    /**
     * The adapter's own ad state wins. Otherwise ExoPlayer's isPlayingAd is read, and a null
     * result counts as false.
     */
    open fun isExoPlayerPlayingAd(): Boolean {
        if (isPlayingAd()) return true

        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                getPlayer()?.isPlayingAd
            } ?: false
        }

        return false
    }

    open fun getCurrentWindowIndex(): Int? {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                getPlayer()?.currentMediaItemIndex
            }
        }

        return null
    }

    /**
     * Not started with play intent and no ad means the view starts here. Otherwise, during an ad
     * or after start, a buffer begins unless a skip window is open. Example: started,
     * skipNextBuffer true, lastRelevantEvent "skipBufferDueToAudio" fires that event once instead.
     * skipNextBuffer is then cleared, so only one buffer is skipped per window.
     */
    protected open fun stateChangedBuffering() {
        runSyncIn(getPlayer()?.applicationLooper) {
            if (getPlayer() != null && getPlayer()!!.playWhenReady && !isExoPlayerPlayingAd()
                && !flagsState.isStarted()
            ) {
                fireStart()
            } else if (isExoPlayerPlayingAd() || !isExoPlayerPlayingAd() && flagsState.isStarted()) {
                if (!skipNextBuffer) {
                    fireBufferBegin()
                } else {
                    lastRelevantEvent?.let {
                        fireEvent(it)
                        lastRelevantEvent = null
                    }
                }
            }
            skipNextBuffer = false
        }
    }

    /**
     * With custom ad management enabled, idle never stops the view here.
     */
    protected open fun stateChangedIdle() {
        if (!skipStateChangedIdle && !isCustomAdManagementEnabled) fireStop()
        skipStateChangedIdle = false
    }

    /**
     * With custom ad management enabled, discontinuities leave stopping to that logic.
     */
    private fun onDiscontinuityStop() {
        if (!isCustomAdManagementEnabled) fireStop()
    }

    /**
     * Destroys any previous timer first so that re-registration does not leave two timers ticking.
     */
    private fun initJoinTimer() {
        joinTimer?.destroy()
        joinTimer = com.npaw.core.util.Timer(JoinTimerListener(this), 20)
    }

    /**
     * Join fires only between start and join. The timer stops in every case, so ticks end once
     * joined or if ticking before start.
     */
    internal fun joinAndStopTimer() {
        if (flags.isStarted().get() && !flags.isJoined().get()) {
            fireJoin()
            Log.analytics.debug("Detected join time at playhead: ${getPlayhead()}")
            joinTimer?.stop()
        } else {
            joinTimer?.stop()
        }
    }

    /**
     * Clears per-view state after a stop so the next view captures a new start playhead and
     * bitrate.
     */
    private fun reset() {
        startPlayhead = null
        lastBitrate = null

        analyticsListener.reset()
    }

    /**
     * During an ad break errors go to the ad adapter; otherwise they go to the content path.
     */
    override fun fireError(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[$adapterId - exoplayer] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")

        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireError(params)
        } else {
            super.fireError(params)
        }
    }

    override fun fireError(code: String?, msg: String?, errorMetadata: String?, exception: Exception?) {
        Log.analytics.verbose(
            "[$adapterId - exoplayer] fireError: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, code: $code, msg: $msg"
        )

        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireError(code, msg, errorMetadata, exception)
        } else {
            super.fireError(code, msg, errorMetadata, exception)
        }
    }

    override fun fireBufferBegin(convertFromSeek: Boolean?, params: MutableMap<String, String>?) {
        Log.analytics.verbose(
            "[$adapterId - exoplayer] fireBufferBegin: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}, convertFromSeek - $convertFromSeek"
        )

        if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
            videoAdapter?.adAdapter?.fireBufferBegin(convertFromSeek, params)
        } else {
            super.fireBufferBegin(convertFromSeek, params)
        }
    }

    override fun fireBufferEnd(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[$adapterId - exoplayer] fireBufferEnd: isAdBreakStarted - ${videoAdapter?.flagsState?.isAdBreakStarted}")

        // A buffer begun on content before the ad break is still ended on content, because
        // isBuffering keeps this call on the content path.
        if (videoAdapter?.flagsState?.isAdBreakStarted == true && !flagsState.isBuffering()) {
            videoAdapter?.adAdapter?.fireBufferEnd(params)
        } else {
            super.fireBufferEnd(params)
        }
    }

    // region fire functions
    override fun fireStart(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[$adapterId - exoplayer] fireStart")

        // Records the item being started so later discontinuities can tell whether playback moved
        // to another item.
        getCurrentWindowIndex()?.let { currentWindowIndex = it }

        // Only the first start of a view arms the join timer here.
        if (!flagsState.isStarted()) {
            joinTimer?.start()
        }

        super.fireStart(params)
    }

    override fun fireStop(params: MutableMap<String, String>?) {
        Log.analytics.verbose("[$adapterId - exoplayer] fireStop")

        // Fills only the keys the caller left out, and a passed map is modified in place.
        val paramMap = params ?: mutableMapOf()
        if (paramMap["totalBytes"] == null) {
            getTotalBytesAccumulated().let { paramMap["totalBytes"] = it.toString() }
        }
        if (paramMap["playhead"] == null) {
            getPlayhead()?.let { paramMap["playhead"] = it.toString() }
        }
        if (paramMap["bitrate"] == null) {
            paramMap["bitrate"] = getBitrate().toString()
        }
        if (paramMap["droppedFrames"] == null) {
            getDroppedFrames()?.let { paramMap["droppedFrames"] = it.toString() }
        }

        super.fireStop(paramMap)

        // Runs after the stop is sent, so the params above were read before the listener counters
        // are cleared.
        reset()
    }

    override fun fireStopAfterAdBreakStop() {
        super.fireStopAfterAdBreakStop()
    }
    // endregion

    // region current window event & playback event
    override fun onPlaybackStateChanged(playbackState: Int) {
        var stateString: String
        when (playbackState) {
            Player.STATE_IDLE -> {
                stateString = "STATE_IDLE"
                stateChangedIdle()
            }

            Player.STATE_BUFFERING -> {
                stateString = "STATE_BUFFERING"
                stateChangedBuffering()
            }

            Player.STATE_READY -> {
                stateString = "STATE_READY"
                stateChangedReady()
            }

            Player.STATE_ENDED -> {
                stateString = "STATE_ENDED"
                // An ended state during an ad is ignored. With custom ad management and ads still
                // pending, the ad-aware stop path is used instead of a plain stop.
                if (!isPlayingAd()) {
                    if (isCustomAdManagementEnabled && !allAdsCompleted()) {
                        Log.analytics.verbose("ad not playing... firing stop after ad break stop")
                        fireStopAfterAdBreakStop()
                    } else {
                        fireStop()
                    }
                } else {
                    Log.analytics.verbose("playing ad... ignoring fire stop...")
                }
            }

            else -> {
                stateString = "UNKNOWN $playbackState"
            }
        }
        Log.analytics.debug("onPlaybackStateChanged() $stateString")
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Ignored during an ad break. Playing calls fireStart before fireResume, so a first play
        // also opens the view.
        if (videoAdapter?.flagsState?.isAdBreakStarted != true) {
            if (playWhenReady) {
                fireStart()
                fireResume()
            } else {
                firePause()
            }
        }

        val reasonString: String
        when (reason) {
            Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> reasonString = "REMOTE"
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> reasonString = "END_OF_MEDIA_ITEM"
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> reasonString = "USER_REQUEST"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> reasonString = "AUDIO_BECOMING_NOISY"
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> reasonString = "AUDIO_FOCUS_LOSS"
            else -> reasonString = "UNKNOWN_REASON"
        }

        Log.analytics.debug("onPlayWhenReadyChanged: playWhenReady - $playWhenReady, reason - $reason (${reasonString})")
    }

    /**
     * Steps run in sequence: a changed or unknown item index stops the view; an unignored REMOVE
     * stops it; a seek begins; an ad-break auto-transition opens a skip window; any reason other
     * than REMOVE restarts the view outside ads. Example: auto-transition from item 0 to 1 stops
     * the view, then fireStart records index 1 and re-arms join.
     */
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        val newWindowIndex = getCurrentWindowIndex()

        if ((newWindowIndex == null || newWindowIndex != currentWindowIndex)) {
            onDiscontinuityStop()
        }
        if (reason == Player.DISCONTINUITY_REASON_REMOVE && !ignoreMediaItemRemovals) {
            // The one-shot ignore is consumed here, but the index check above may already have
            // stopped the view.
            if (!ignoreNextMediaItemRemoval) {
                onDiscontinuityStop()
            } else ignoreNextMediaItemRemoval = false
        }
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            fireSeekBegin()
        }
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            if (videoAdapter?.flagsState?.isAdBreakStarted == true) {
                skipBufferDueToDiscontinuity()
            }
        }

        // Clearing startPlayhead makes the next join tick record a new baseline after the jump.
        if (reason != Player.DISCONTINUITY_REASON_REMOVE) {
            if (!isExoPlayerPlayingAd()) {
                fireStart()
                startPlayhead = null

                joinTimer?.start()
            }
        }

        val reasonString: String
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> reasonString = "SEEK"
            Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> reasonString = "AUTO_TRANSITION"
            Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT -> reasonString = "SEEK_ADJUSTMENT"
            Player.DISCONTINUITY_REASON_SKIP -> reasonString = "SKIP"
            Player.DISCONTINUITY_REASON_REMOVE -> reasonString = "REMOVE"
            Player.DISCONTINUITY_REASON_INTERNAL -> reasonString = "INTERNAL"
            else -> reasonString = "UNKNOWN_REASON"
        }
        Log.analytics.debug(
            "onPositionDiscontinuity: reason - $reason (${reasonString}), oldPosition: ${oldPosition.positionMs}, newPosition: ${newPosition.positionMs}"
        )
    }
    // endregion

    fun skipBufferDueToAudio() {
        if (legacyBufferBehaviour) {
            legacySkipNextBufferInsideTimePeriod()
            if (fireRelatedEventBufferBehaviour) {
                lastRelevantEvent = "skipBufferDueToAudio"
            }
        }
    }

    private fun skipBufferDueToDiscontinuity() {
        if (legacyBufferBehaviour) {
            legacySkipNextBufferInsideTimePeriod()
            if (fireRelatedEventBufferBehaviour) {
                lastRelevantEvent = "skipBufferDueToDiscontinuity"
            }
        }
    }

    /**
     * Shares this adapter's monitor with the timer task. Each call cancels the prior timer and
     * restarts the window for period milliseconds. Example: calls at 0 and 600 ms with 1000 keep
     * skipping until 1600 ms.
     */
    @Synchronized
    fun legacySkipNextBufferInsideTimePeriod(period: Long = 1000) {
        if (!legacyBufferBehaviour) return
        skipNextBufferTimer?.cancel()
        skipNextBufferTimer = null
        skipNextBuffer = true
        Log.analytics.debug("Skip Next Buffer inside TimePeriod: $period")
        // Non-daemon timer thread. The flags are cleared from that thread when the period elapses,
        // unless a newer window has replaced this timer by then.
        skipNextBufferTimer = java.util.Timer("skipNextBufferPeriodTask", false).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    synchronized(this@CommonExoPlayerAdapter) {
                        // A task already running when its timer was replaced must not close the
                        // newer window.
                        if (skipNextBufferTimer !== this@apply) return
                        skipNextBuffer = false
                        lastRelevantEvent = null
                        // Cancelling after the single task lets the non-daemon timer thread end.
                        skipNextBufferTimer?.cancel()
                    }
                }
            }, period)
        }
    }

    /**
     * Ready ends any pending join, seek and buffer, in that order.
     */
    private fun stateChangedReady() {
        fireJoin()
        fireSeekEnd()
        fireBufferEnd()
    }

    override fun getPlayerName(): String {
        return "ExoPlayer"
    }

    override fun getPlayerVersion(): String {
        // Reads the library version reflectively. Any Throwable, such as a missing class, falls
        // back to a fixed string.
        val version = try {
            val clazz = Class.forName("com.google.android.exoplayer2.ExoPlayerLibraryInfo")
            val field = clazz.getField("VERSION")
            field.get(null) as String
        } catch (e: Throwable) {
            "2.17.0"
        }

        return "ExoPlayer-$version"
    }

    override fun getAdapterVersion(): String {
        return "7.3.13"
    }

    override fun getTitle(): String? {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                getPlayer()?.currentMediaItem?.mediaMetadata?.title?.toString()
            }
        }

        return null
    }

    override fun getResource(): String? {
        return runSyncIn(getPlayer()?.applicationLooper) {
            getPlayer()?.currentMediaItem?.localConfiguration?.uri?.toString()
        }
    }

    override fun getRendition(): String? {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                // Without a video format, as for audio-only content, there is no rendition.
                val videoFormat = getPlayer()?.videoFormat ?: return@runSyncIn null
                StringUtil.rendition(videoFormat.height, videoFormat.width, videoFormat.bitrate)
            }
        }

        return null
    }

    /**
     * Converts milliseconds to seconds, for example 12500 ms gives 12.5. Live returns -1.0 without
     * reading the player.
     */
    override fun getPlayhead(): Double? {
        // Live content reports -1 as playhead
        if (videoAdapter?.isLive == true) return -1.0

        getPlayer()?.let {
            runSyncIn(it.applicationLooper) {
                if (!isExoPlayerPlayingAd()) {
                    getPlayer()?.let { player ->
                        lastPosition = player.currentPosition
                    }
                }
            }
        }

        return lastPosition / 1000.0
    }

    override fun resetPlayhead() {
        lastPosition = 0
    }

    override fun getPlayRate(): Double? {
        // Paused reports 0 whatever speed the player is set to.
        if (flags.isPaused().get()) return 0.0

        return runSyncIn(getPlayer()?.applicationLooper) {
            getPlayer()?.playbackParameters?.speed?.toDouble() ?: 1.0
        }
    }

    /**
     * Scans every format in every track group. Returns true only with at least one audio format
     * and no video format; text tracks are ignored, and no groups gives false.
     */
    fun isOnlyAudio(): Boolean {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                val trackGroups = getPlayer()?.currentTrackGroups ?: return@runSyncIn false

                var audio = false
                var video = false
                for (groupIndex in 0 until trackGroups.length) {
                    val groupTrack = trackGroups[groupIndex]
                    for (formatIndex in 0 until groupTrack.length) {
                        val format = groupTrack.getFormat(formatIndex)
                        if (format.sampleMimeType?.startsWith(MimeTypes.BASE_TYPE_VIDEO) == true) {
                            video = true
                        } else if (format.sampleMimeType?.startsWith(MimeTypes.BASE_TYPE_AUDIO) == true) {
                            audio = true
                        }
                    }
                }

                audio && !video
            } ?: false
        }

        return false
    }

    override fun getThroughput(): Long? {
        // Priority is meter estimate, then the listener estimate if positive, then -1. Example: no
        // meter and a listener estimate of 0 gives -1.
        return bandwidthMeter?.bitrateEstimate ?: getBitrateEstimate().takeIf { it > 0 } ?: -1L
    }

    override fun getBitrate(): Long {
        val videoFormat = runSyncIn(getPlayer()?.applicationLooper) {
            getPlayer()?.videoFormat
        }
        // Non-positive bitrates, such as an unset format value, become null, which is reported as
        // -1.
        lastBitrate = videoFormat?.bitrate?.toLong()?.takeIf { it > 0 }

        return lastBitrate ?: -1L
    }

    override fun getAudioCodec(): String? {
        // Codecs captured by the analytics listener take precedence over the base adapter's.
        return analyticsListener.audioCodec ?: super.getAudioCodec()
    }

    override fun getVideoCodec(): String? {
        return analyticsListener.videoCodec ?: super.getVideoCodec()
    }

    /**
     * contentDuration excludes ad durations. An unset value falls back to the base adapter, and a
     * known value is converted from milliseconds to seconds.
     */
    override fun getDuration(): Double? {
        getPlayer()?.let {
            val duration = runSyncIn(it.applicationLooper) {
                it.contentDuration
            }

            if (duration != null && duration != C.TIME_UNSET) return duration / 1000.0
        }

        return super.getDuration()
    }

    override fun isLive(): Boolean {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                // A null result from the looper call counts as not live.
                it.isCurrentMediaItemLive
            } == true
        }

        return false
    }

    override fun getFramesPerSecond(): Double? {
        getPlayer()?.let {
            return runSyncIn(it.applicationLooper) {
                it.videoFormat?.frameRate?.toDouble()
            }
        }

        return null
    }

    override fun getDroppedFrames(): Int? {
        val droppedFrames = analyticsListener.droppedFrames
        // Zero dropped frames returns null, so the stop params omit droppedFrames.
        if (droppedFrames > 0) return droppedFrames

        return null
    }

    override fun getLatency(): Double? {
        // Only when the video adapter reports live; the offset is returned in milliseconds, unlike
        // playhead and duration.
        getPlayer()?.takeIf { videoAdapter?.isLive == true }?.let {
            return runSyncIn(it.applicationLooper) {
                it.currentLiveOffset.toDouble()
            }
        }

        return null
    }

    override fun getAdResource(): String? {
        return getResource()
    }

    fun getTotalBytesAccumulated(): Long {
        return analyticsListener.totalBytesAccumulated
    }

    fun getBitrateEstimate(): Long {
        return analyticsListener.bitrateEstimate
    }
}
