/*
 * Drives the leanback transport controls for the TV player on top of a TvPlayerAdapter. The
 * adapter's callback object feeds player events into the glue, which enables or dims actions,
 * tracks progress and saves continue-watching state. User clicks and remote keys flow back out,
 * either to the adapter or to the Listener. An action's enabled state lives only in its icon
 * alpha, so setEnabled and isEnabled must agree on the value 255. Seek counting is shared between
 * onUpdateProgress and a main-scope coroutine that restores the 10-second step, and
 * restorePositionAndStartPlayback depends on an earlier startPlayback having recorded the video
 * info.
 */
package tv.vhx.tv.player

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.leanback.media.PlaybackBaseControlGlue
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.media.PlayerAdapter
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackRowPresenter
import androidx.leanback.widget.PlaybackTransportRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.SeekBar

import com.valrebex.player.core.AudioTrack
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.TextTrack
import com.valrebex.player.core.VideoEventType
import com.valrebex.player.ott.models.video.OttVideoInfo

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.extension.debugLog
import tv.vhx.interactors.collection.ContinueWatchingInteractor
import tv.vhx.ui.live.LiveBadgeView
import tv.vhx.ui.live.PlayerLiveBadgeState
import tv.vhx.video.playback.preferences.PlaybackSpeed

/**
 * Playback controls glue for the TV player, wiring the primary and secondary actions to a [TvPlayerAdapter].
 */
class TvPlaybackControlGlue(
    playerContainer: FrameLayout,
    val listener: Listener,
    private val playerAdapter: TvPlayerAdapter
) : PlaybackTransportControlGlue<TvPlayerAdapter>(playerContainer.context, playerAdapter) {

    /**
     * Main-dispatcher scope used only for the seek-increment reset job; it is cancelled in
     * onDetachedFromHost, after which nothing launched in it runs.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * When true, the next end-of-buffering callback pauses the adapter and clears the flag, so a
     * video can be loaded without starting to play.
     */
    var isOpenOnly = false

    // State variables
    private var resetSeekIncrementJob: Job? = null
    /**
     * Number of paused position jumps counted by onUpdateProgress; every 40 of them, up to 80,
     * enlarge the seek step, and the reset job sets it back to 0.
     */
    private var seekCount = 0
    /**
     * Wall-clock time of the last counted seek; the reset job waits until 300 ms have passed since
     * this value.
     */
    private var seekCountLastUpdatedAtMillis = 0L
    /**
     * Position seen on the previous progress tick, so each tick can measure how far playback
     * jumped.
     */
    private var lastSeekCheckedPosition = 0L

    /**
     * Saved restart point in seconds; savePositionAndStopPlayback sets it only when it is empty,
     * and the next startPlayback subscriber clears it, so a second save before a restart keeps the
     * first position.
     */
    var restartPositionInSecs: Long? = null

    /**
     * onKey sets this true when a key is consumed for quick seeking or passed straight through for
     * a live stream without duration, and false on every other path.
     */
    var suppressShowControls = false
        private set

    private val skipPreviousAction = PlaybackControlsRow.SkipPreviousAction(context)
    private val rewindAction = PlaybackControlsRow.RewindAction(context)
    private val fastForwardAction = PlaybackControlsRow.FastForwardAction(context)
    private val skipNextAction = PlaybackControlsRow.SkipNextAction(context)
    private val subtitlesAction = PlaybackControlsRow.MoreActions(context)
    /**
     * Multi-state action with one drawable and one label per PlaybackSpeed entry in enum order, so
     * its index maps directly to a speed.
     */
    private val playbackSpeedAction = object : PlaybackControlsRow.MultiAction(R.drawable.tv_playback_speed_icon) {
        init {
            val context = this@TvPlaybackControlGlue.context
            setDrawables(PlaybackSpeed.entries.map {
                AppCompatResources.getDrawable(
                    context,
                    it.drawableRes
                )
            }.toTypedArray())
            setLabels(PlaybackSpeed.entries.map {
                context.getString(it.nameRes)
            }.toTypedArray())


            // Starts on the saved preference, the same speed that init applies to the adapter.
            setIndex(PlaybackSpeed.indexOf(VHXApplication.preferences.playbackSpeed.value))

            // Drop the KEYCODE_UNKNOWN binding from the rewind and fast-forward actions.
            rewindAction.removeKeyCode(KeyEvent.KEYCODE_UNKNOWN)
            fastForwardAction.removeKeyCode(KeyEvent.KEYCODE_UNKNOWN)

        }
    }
    private val audioTrackAction = PlaybackControlsRow.MoreActions(context)

    /**
     * Read from the primary row after the base class adds it; stays null until
     * onCreatePrimaryActions runs.
     */
    private var playPauseAction: PlaybackControlsRow.PlayPauseAction? = null

    /**
     * Filled when the row presenter binds its view holder; weak references do not keep the views
     * alive, so every use goes through get() and copes with null.
     */
    private var liveBadgeViewRef = WeakReference<LiveBadgeView>(null)
    private var seekBarViewRef = WeakReference<SeekBar>(null)
    private var controlsDockViewRef = WeakReference<View>(null)

    /**
     * Poll period and quiet window of the reset job, in milliseconds.
     */
    private val seekUpdateCheckIntervalMillis = 300L

    /**
     * Adapter events enter the glue here. Most methods forward to the glue's own handlers; the
     * rest toggle actions around ads and tracks or pass requests on to the Listener.
     */
    private val adapterCallback = object : TvPlayerAdapter.Callback() {
        override fun onPlayStateChanged(adapter: PlayerAdapter?) {
            // After each play-state change the seek step returns to 10 seconds as a fraction of
            // duration; for example, 10 s on a 600,000 ms video is about 0.0167 of the bar.
            this@TvPlaybackControlGlue.onPlayStateChanged()
            (playbackRowPresenter as? PlaybackTransportRowPresenter)?.setDefaultSeekIncrement(
                getSecondsAsDurationFraction(TimeUnit.MILLISECONDS.toSeconds(10000L))
            )
        }

        override fun onCurrentPositionChanged(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onUpdateProgress()
        }

        override fun onBufferedPositionChanged(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onUpdateBufferedProgress()
        }

        override fun onDurationChanged(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onUpdateDuration()
        }

        override fun onPlayCompleted(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onPlayCompleted()
        }

        override fun onPreparedStateChanged(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onPreparedStateChanged()
        }

        override fun onBufferingStateChanged(adapter: PlayerAdapter?, start: Boolean) {
            // When only opening the video, pause as soon as buffering finishes
            if (isOpenOnly && !start) {
                adapter?.pause()
                isOpenOnly = false
            }
            // Buffering is reported to the host's player callback in every case, after the
            // open-only pause.
            host?.playerCallback?.onBufferingStateChanged(start)
        }

        override fun onMetadataChanged(adapter: PlayerAdapter?) {
            this@TvPlaybackControlGlue.onMetadataChanged()
        }

        override fun onAdStarted(playerAdapter: TvPlayerAdapter) {
            // During an ad, seeking and every transport action except play/pause are dimmed.
            setSeekEnabled(false)
            listOf(
                skipPreviousAction,
                rewindAction,
                fastForwardAction,
                skipNextAction,
                playbackSpeedAction
            ).forEach { setEnabled(it, false) }
        }

        override fun onAdFinished(playerAdapter: TvPlayerAdapter) {
            // Seeking returns only when the duration is positive and the adapter can seek; rewind,
            // fast-forward and speed stay dimmed for live streams.
            setSeekEnabled(playerAdapter.duration > 0L && playerAdapter.canSeek)
            listOf(rewindAction, fastForwardAction, playbackSpeedAction).forEach {
                setEnabled(it, playbackInfo?.isLive != true)
            }
            // Here skip-previous reflects only whether a previous item exists; onUpdateProgress
            // later also enables it once playback is past 10 seconds.
            setEnabled(skipPreviousAction, playerAdapter.infoProvider.hasPreviousMedia())
            updateSkipNext()
        }

        override fun onTracksLoaded(playerAdapter: TvPlayerAdapter) {
            // Without an ArrayObjectAdapter secondary row there is nowhere to place the track
            // actions, so nothing is done, not even auto-selecting tracks.
            val adapter = secondaryActionsAdapter ?: return
            playerAdapter.autoSelectLanguageTracks()

            // The subtitles action is shown only when text tracks exist and is kept first in the
            // secondary row; its icon is filled when a text track is selected.
            if (playerAdapter.getTextTracks().isEmpty()) {
                adapter.remove(subtitlesAction)
            } else {
                subtitlesAction.icon = getSubtitleActionIcon(playerAdapter.selectedTextTrack != null)
                if (adapter.indexOf(subtitlesAction) == -1) {
                    adapter.add(0, subtitlesAction)
                }
            }

            // With one audio track or none there is no choice, so the audio action is removed; the
            // early return also skips reapplying the last selection.
            if (playerAdapter.getAudioTracks().size <= 1) {
                adapter.remove(audioTrackAction)
                return
            }
            audioTrackAction.icon = ContextCompat.getDrawable(context, R.drawable.ic_globe)
            if (adapter.indexOf(audioTrackAction) == -1) {
                // Placed right after subtitles; if subtitles were removed, indexOf gives -1 and
                // the audio action goes to index 0.
                adapter.add(adapter.indexOf(subtitlesAction) + 1, audioTrackAction)
            }
            // Reapplies the audio track chosen earlier, if any.
            playerAdapter.lastAudioTrackSelected?.let { selectAudioTrack(it) }
        }

        override fun onShouldShowLiveNotStartedMessage(playerAdapter: TvPlayerAdapter, show: Boolean) {
            listener.onShouldShowLiveNotStartedMessage(show)
        }

        override fun onGoToPreviousMediaPressed(playerAdapter: TvPlayerAdapter) {
            // A dimmed skip-previous action makes the key do nothing.
            if (isEnabled(skipPreviousAction)) {
                // Far enough into the video, restart it instead of going to the previous one
                if (currentPosition >= MINIMUM_TIME_TO_SKIP_TO_PREVIOUS && playerAdapter.canSeek) {
                    seekTo(0L)
                    return
                }
                // Otherwise, before 10 seconds or on a stream that cannot seek, the Listener
                // decides what the previous media is.
                listener.onPreviousMediaAction()
            }
        }

        override fun onGoToNextMediaPressed(playerAdapter: TvPlayerAdapter) {
            if (isEnabled(skipNextAction)) {
                // On live streams this jumps back to the live edge
                if (playerAdapter.isLive) {
                    playerAdapter.seekToDefaultPosition()
                    return
                }
                listener.onNextMediaAction()
            }
        }

        override fun onError(exception: Exception?) {
            listener.onError(exception)
        }
    }

    init {
        // The callback is set first so adapter events reach the glue; the saved speed preference
        // is applied at creation.
        playerAdapter.setCallback(adapterCallback)
        playerAdapter.setPlaybackSpeed(VHXApplication.preferences.playbackSpeed.value)
    }

    /**
     * Last video that startPlayback's subscriber passed to the adapter, kept for
     * restorePositionAndStartPlayback.
     */
    private var currentVideoInfo: OttVideoInfo? = null

    val tvPlayerAdapter: TvPlayerAdapter get() = playerAdapter

    /**
     * Called on every progress tick outside ads, with position and duration in milliseconds.
     */
    var onProgressUpdate: ((timeMillis: Long, durationMillis: Long) -> Unit)? = null

    // Returns null if there is no controls row or its secondary adapter is not an ArrayObjectAdapter.
    private val secondaryActionsAdapter: ArrayObjectAdapter?
        get() {
            return controlsRow?.secondaryActionsAdapter as? ArrayObjectAdapter
        }


    /**
     * Converts seconds into the fraction of duration that leanback uses for its seek step: 30 s on
     * a 3,600,000 ms video gives 30000 / 3600000 ≈ 0.0083.
     */
    private fun getSecondsAsDurationFraction(seconds: Long): Float {
        return TimeUnit.SECONDS.toMillis(seconds).toFloat() / duration
    }

    val playbackInfo: PlaybackInfo?
        get() = playerAdapter.playbackInfo

    val textTracks: List<TextTrack>
        get() = playerAdapter.getTextTracks()

    val audioTracks: List<AudioTrack>
        get() = playerAdapter.getAudioTracks()

    fun isDisplayingAd(): Boolean {
        return playerAdapter.isDisplayingAd()
    }

    override fun onUpdateProgress() {
        // Progress during ads is ignored entirely: no UI update, no callback, no continue-watching
        // write and no seek tracking.
        if (!playerAdapter.isDisplayingAd()) {
            super.onUpdateProgress()
            onProgressUpdate?.invoke(
                playerAdapter.currentPosition,
                playerAdapter.duration
            )

            val continueWatchingInfo = ContinueWatchingInteractor.ContinueWatchingInfo(
                playerAdapter.duration,
                playerAdapter.currentPosition,
                playerAdapter.infoProvider.nextMediaId(),
                playerAdapter.infoProvider.contextParent()
            )
            // Continue-watching state is stored on every tick, along with the next media id and
            // parent context from the info provider.
            ContinueWatchingInteractor.storeContinueWatching(
                continueWatchingInfo
            )
            // Past 10 seconds on a seekable stream, skip-previous stays enabled even with no
            // previous item, because pressing it then restarts the video.
            val isFarIntoVideo = currentPosition > MINIMUM_TIME_TO_SKIP_TO_PREVIOUS && playerAdapter.canSeek
            setEnabled(
                action = skipPreviousAction,
                enabled = isFarIntoVideo || playerAdapter.infoProvider.hasPreviousMedia()
            )

            // If seeking is not enabled, update again incase duration changes
            // to a positive value from live less than 0 -> 0
            if (!isSeekEnabled && playerAdapter.duration > 0) {
                onPreparedStateChanged()
            }

            if (isSeekEnabled) {
                val controlsDock = controlsDockViewRef.get()
                // If the seek bar holds focus while the controls dock is hidden, playback is
                // paused, so scrubbing happens from a paused state.
                if (
                    seekBarViewRef.get()?.isFocused == true &&
                    playerAdapter.isPlaying &&
                    controlsDock != null &&
                    controlsDock.visibility != View.VISIBLE
                ) {
                    playerAdapter.pause()
                }

                // The badge is updated only for live DVR.
                val dvrBadgeViewRef = if (playerAdapter.isLiveDvr) liveBadgeViewRef else null
                dvrBadgeViewRef?.get()?.apply {
                    state = playerAdapter.getLiveBadge(state as? PlayerLiveBadgeState)
                }


                // A position jump of more than 9 seconds while paused counts as a seek.
                val playbackPosition = playerAdapter.currentPosition

                // The delta is absolute, so backward jumps count like forward ones; because the
                // last position is updated on every tick, normal playback between ticks stays far
                // below 9000 ms.
                val deltaSeek = abs(playbackPosition - lastSeekCheckedPosition)
                lastSeekCheckedPosition = playbackPosition
                var hasSeeked = deltaSeek > 9000L

                // Handle seeks
                if (hasSeeked && !playerAdapter.isPlaying) {
                    // Only jumps made while paused count; for example, scrubbing from 120,000 ms
                    // to 150,000 ms is a delta of 30,000 ms and adds one.
                    seekCount++
                    seekCountLastUpdatedAtMillis = System.currentTimeMillis()
                    // At the 40th counted seek the step becomes 40 / 40 * 30 = 30 s, and at the
                    // 80th it becomes 60 s; past 80 the step stays until the reset job runs.
                    if (seekCount <= MAX_SEEK_INCREMENT_COUNT && seekCount % SEEK_COUNT_FOR_INCREMENT == 0) {
                        (playbackRowPresenter as? PlaybackTransportRowPresenter)?.setDefaultSeekIncrement(
                            getSecondsAsDurationFraction(seekCount / SEEK_COUNT_FOR_INCREMENT * 30L))
                        startResetSeekIncrementJob()
                    }
                } else if (deltaSeek > 0 && seekCount > 0) {
                    // Reset the increment back to the default once seeking has stopped
                    startResetSeekIncrementJob()
                }
            }

            // Skip-next is refreshed on every tick because, for live streams, it depends on the
            // badge state updated above.
            updateSkipNext()
        }
    }

    override fun onPreparedStateChanged() {
        // Super runs first, so the base glue handles the prepared change before the actions are
        // adjusted.
        super.onPreparedStateChanged()

        if (playerAdapter.isPrepared) {
            // Enable actions
            setSeekEnabled(playerAdapter.duration > 0 && playerAdapter.canSeek)

            // Rewind and fast-forward follow the seek state just computed, so they are dimmed for
            // streams with no positive duration.
            setEnabled(rewindAction, isSeekEnabled)
            setEnabled(fastForwardAction, isSeekEnabled)

            setEnabled(skipPreviousAction, playerAdapter.infoProvider.hasPreviousMedia())
        } else {
            // Disable actions
            setSeekEnabled(false)
            // When not prepared, seeking is off, the seek provider is cleared and the four skip
            // and seek actions are dimmed; play/pause is left alone.
            setSeekProvider(null)

            setEnabled(skipPreviousAction, false)

            setEnabled(rewindAction, false)
            setEnabled(fastForwardAction, false)

            setEnabled(skipNextAction, false)
        }
    }

    override fun getTitle(): CharSequence? {
        return playerAdapter.playbackInfo?.videoTitle
    }

    override fun getSubtitle(): CharSequence? {
        return playerAdapter.playbackInfo?.videoDescription
    }

    override fun onCreateRowPresenter(): PlaybackRowPresenter {
        // The custom presenter centers the default focus and binds the view references this glue
        // relies on.
        return CenteredFocusPlaybackTransportRowPresenter()
    }

    override fun onCreatePrimaryActions(primaryActionsAdapter: ArrayObjectAdapter?) {
        if (primaryActionsAdapter != null) {
            primaryActionsAdapter.add(skipPreviousAction)
            primaryActionsAdapter.add(rewindAction)
            super.onCreatePrimaryActions(primaryActionsAdapter)
            // The cast assumes super appended the play/pause action as the last item; the final
            // row order is previous, rewind, play/pause, fast-forward, next.
            playPauseAction = primaryActionsAdapter.get(primaryActionsAdapter.size() - 1) as PlaybackControlsRow.PlayPauseAction
            primaryActionsAdapter.add(fastForwardAction)
            primaryActionsAdapter.add(skipNextAction)
        }
    }

    override fun onDetachedFromHost() {
        super.onDetachedFromHost()
        // Removes the registered player callbacks, then cancels the scope so the reset job cannot
        // run afterwards.
        for (playerCallback in playerCallbacks.orEmpty()) {
            removePlayerCallback(playerCallback)
        }
        scope.cancel()
    }

    override fun next() {
        // The next-episode analytics event, with the current and next video ids, is sent before
        // super.next() moves on.
        AnalyticsClient.sendEvent(
            PlatformEventType.NEXT_EPISODE,
            Screen.VIDEO,
            playbackInfo?.videoId,
            nextVideoId = playerAdapter.infoProvider.nextMediaId()
        )

        super.next()
    }

    override fun onActionClicked(action: Action?) {
        // Returns the action only while it sits in the secondary row, otherwise null, so a removed
        // action never matches a click.
        fun takeIfInSecondaryRow(action: Action): Action? {
            return if (secondaryActionsAdapter?.indexOf(action) ?: -1 >= 0) {
                action
            } else {
                null
            }
        }

        // Each branch key is either the action or null: a dimmed rewind or fast-forward yields
        // null, and its click falls through to the base handler.
        when (action) {
            rewindAction.takeIf { isEnabled(it) } -> rewind()
            fastForwardAction.takeIf { isEnabled(it) } -> fastForward()
            takeIfInSecondaryRow(subtitlesAction) -> listener.onSubtitlesAction()
            takeIfInSecondaryRow(audioTrackAction) -> listener.onAudioTrackAction()
            takeIfInSecondaryRow(playbackSpeedAction) -> listener.onPlaybackSpeedAction()
            else -> super.onActionClicked(action)
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Live streams without a known duration go straight to leanback
        if (playerAdapter.isLive && duration < 0) {
            suppressShowControls = true
            return super.onKey(v, keyCode, event)
        }
        // With the overlay hidden, left and right act as quick seeks instead of opening the
        // controls.
        if (!host.isControlsOverlayVisible && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            when (event?.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (event?.repeatCount == 0) {
                        // Consume the first press; the seek happens on key up.
                        suppressShowControls = true
                        // Repeated down events, with a repeatCount above 0, skip this return and
                        // reach super.onKey below.
                        return false
                    }
                }
                KeyEvent.ACTION_UP -> {

                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // The jump is skipped when duration is zero or negative; a
                            // TvPlaybackFragmentGlueHost also animates the matching indicator.
                            if (duration > 0) {
                                playerAdapter.rewind()
                                (host as? TvPlaybackFragmentGlueHost)?.animateRewindIndicator()
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            if (duration > 0) {
                                playerAdapter.fastForward()
                                (host as? TvPlaybackFragmentGlueHost)?.animateForwardIndicator()
                            }
                        }
                    }
                }
            }
        }

        if (event?.action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                // Notify the listener when the user stops playback.
                KeyEvent.KEYCODE_MEDIA_STOP -> {
                    listener.onStopMediaAction()
                }
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    val seekBar = v?.findViewById<SeekBar>(androidx.leanback.R.id.playback_progress)
                    val controlsDock = v?.findViewById<View>(androidx.leanback.R.id.control_bar)

                    // With the dock hidden and the seek bar focused, play/pause is sent to the
                    // seek bar as a center-key release and consumed here instead of reaching the
                    // base handler.
                    if (controlsDock?.visibility != View.VISIBLE && seekBar?.hasFocus() == true) {
                        seekBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
                        return true
                    }
                    // If control dock is visible or seek isn't focused, let leanback player handle play events
                }
                // The captions key opens subtitles through the listener and still goes on to
                // super.onKey.
                KeyEvent.KEYCODE_CAPTIONS -> {
                    listener.onSubtitlesAction()
                }
            }
        }
        // Every remaining path clears the flag before handing the key to the base class.
        suppressShowControls = false
        return super.onKey(v, keyCode, event)
    }

    // Actions are shown as disabled by lowering the icon's alpha.
    private fun setEnabled(action: Action, enabled: Boolean) {
        // The icon is written back only on a change; 80 is the dimmed alpha, and any alpha other
        // than 255 reads as disabled in isEnabled.
        if (isEnabled(action) != enabled) {
            val icon = action.icon
            icon.alpha = if (enabled) 255 else 80
            action.icon = icon
        }
    }

    private fun isEnabled(action: Action): Boolean {
        return action.icon.alpha == 255
    }

    private fun updateSkipNext() {
        if (playerAdapter.isLive) {
            // For live, next is enabled only when a bound badge reports an inactive state; with no
            // badge view the comparison is false, so next stays dimmed.
            val shouldEnable = liveBadgeViewRef.get()?.state?.active == false
            setEnabled(skipNextAction, shouldEnable)
        } else {
            setEnabled(skipNextAction, playerAdapter.infoProvider.hasNextMedia())
        }
    }

    private fun startResetSeekIncrementJob() {
        // Don't launch if its already running
        if (resetSeekIncrementJob?.isActive == true) return

        resetSeekIncrementJob = scope.launch {
            // The loop exits only after 300 ms pass with no new counted seek, since each counted
            // seek moves seekCountLastUpdatedAtMillis forward.
            while (System.currentTimeMillis() - seekCountLastUpdatedAtMillis <= seekUpdateCheckIntervalMillis) {
                delay(seekUpdateCheckIntervalMillis)
            }
            // The count and the 10-second default step are then restored together.
            seekCount = 0
            (playbackRowPresenter as? PlaybackTransportRowPresenter)?.setDefaultSeekIncrement(
                getSecondsAsDurationFraction(TimeUnit.MILLISECONDS.toSeconds(10000L))
            )
        }
    }

    fun rewind() {
        // The guard keeps clicks and keys from seeking while seeking is disabled, for example
        // during ads or before preparation.
        if (isSeekEnabled) {
            playerAdapter.rewind()
        }
    }

    fun fastForward() {
        if (isSeekEnabled) {
            playerAdapter.fastForward()
        }
    }

    fun selectTextTrack(selectedTrack: TextTrack?) {
        // The adapter applies the track, then analytics records subtitles as on or off, with null
        // meaning off.
        playerAdapter.selectTextTrack(selectedTrack, true)
        AnalyticsClient.sendEvent(if (selectedTrack != null) VideoEventType.SUBTITLES_ENABLED else VideoEventType.SUBTITLES_DISABLED, playbackInfo?.videoId)

        subtitlesAction.apply {
            icon = getSubtitleActionIcon(filledIcon = selectedTrack != null)
        }
        secondaryActionsAdapter?.apply {
            val indexInSecondaryRow = indexOf(subtitlesAction)
            // The action is redrawn only if it is present, and only its single row slot is
            // notified.
            if (indexInSecondaryRow > -1) {
                notifyArrayItemRangeChanged(indexInSecondaryRow, 1)
            }
        }
    }

    fun selectAudioTrack(selectedAudioTrack: AudioTrack?) {
        // A null track is ignored, leaving the current audio track in place.
        selectedAudioTrack?.let {
            playerAdapter.selectAudioTrack(it, true)
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        playerAdapter.setPlaybackSpeed(speed)
        AnalyticsClient.sendEvent(VideoEventType.PLAYBACK_SPEED_CHANGE, playbackInfo?.videoId)

        // The index follows PlaybackSpeed order, matching the drawables and labels set on the
        // action.
        playbackSpeedAction.setIndex(PlaybackSpeed.indexOf(speed))

        secondaryActionsAdapter?.apply {
            // Live videos have no speed action (see startPlayback): notified only when it is in the row.
            indexOf(playbackSpeedAction).takeIf { it > -1 }?.let { notifyArrayItemRangeChanged(it, 1) }
        }
    }

    fun startPlayback(
        ottVideoInfo: OttVideoInfo,
        block: (PlaybackInfo.Builder.() -> Unit)? = null
    ): Disposable {
        // RxJava 2 does not allow null values, so when restartPositionInSecs is null the
        // callable's null becomes an error. onErrorReturn turns that error into the unmodified
        // ottVideoInfo, so the play state is replaced only when a position was saved. Errors from
        // the copy fall back to the original info too.
        // The caller owns the returned Disposable. Disposing it before the io work finishes
        // prevents the start.
        return Single
            .fromCallable {
                restartPositionInSecs?.let {
                    ottVideoInfo.copy(playState = PlayState(ottVideoInfo.id, it))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ottVideoInfo }
            .subscribe { videoInfo, _ ->
                restartPositionInSecs = null
                // The saved position is cleared before playback so it is used only once; the info
                // kept here, possibly carrying that position in its play state, is what
                // restorePositionAndStartPlayback restarts.
                currentVideoInfo = videoInfo

                // Setup Actions available to the user specific to media type.
                if (videoInfo!!.isLiveVideo) {
                    // Live videos do not have speeds
                    secondaryActionsAdapter?.remove(playbackSpeedAction)
                } else {
                    // Non-Live videos should have a speed action.
                    if (secondaryActionsAdapter?.indexOf(playbackSpeedAction) == -1) {
                        // The speed action is appended at the end of the secondary row, after any
                        // track actions.
                        secondaryActionsAdapter?.add(playbackSpeedAction)
                    }
                }

                playerAdapter.startPlayback(videoInfo, block)
            }
    }

    fun savePositionAndStopPlayback() {
        // The position is truncated to whole seconds, so 95,500 ms saves 95; an earlier saved
        // value is never overwritten.
        with(TimeUnit.MILLISECONDS.toSeconds(currentPosition)) {
            if (this >= 0 &&
                restartPositionInSecs == null) {
                restartPositionInSecs = this
            }
        }
        // Playback stops whether or not a position was saved.
        playerAdapter.stopPlayback()
    }

    fun stopPlayback() {
        playerAdapter.stopPlayback()
    }

    fun cancelReload() {
       playerAdapter.cancelReload()
    }

    fun restorePositionAndStartPlayback(): Disposable? {
        // Returns null unless a video was started before and a restart position is saved;
        // otherwise it starts that video again, which consumes the position.
        return currentVideoInfo?.takeIf { restartPositionInSecs != null }?.let { startPlayback(it) }
    }

    inner class CenteredFocusPlaybackTransportRowPresenter : PlaybackTransportRowPresenter() {
        init {
            // Leanback has no public API for centering the default focus, so it is set through reflection.
            try {
                // The private presenter field is looked up on PlaybackTransportRowPresenter, the
                // superclass of this inner class.
                val playbackControlPresenterField = this::class.java.superclass?.getDeclaredField(
                    "mPlaybackControlsPresenter"
                )?.apply {
                    isAccessible = true
                }

                val centerFocusMethod = Class.forName("androidx.leanback.widget.ControlBarPresenter")
                    .getDeclaredMethod("setDefaultFocusToMiddle", Boolean::class.java)
                    .apply {
                        isAccessible = true
                    }
                centerFocusMethod.invoke(
                    playbackControlPresenterField?.get(this),
                    true
                )
            } catch (exception: Exception) {
                // Any reflection failure is only logged, so the row still works with leanback's
                // default focus.
                debugLog("Unable to center focus", exception)
            }

            // Title and subtitle come from the glue's getTitle and getSubtitle, which are the
            // video title and description; an item that is not a glue gets null text.
            val descriptionPresenter = object : AbstractDetailsDescriptionPresenter() {
                override fun onBindDescription(vh: AbstractDetailsDescriptionPresenter.ViewHolder, item: Any) {
                    val glue = item as? PlaybackBaseControlGlue<*>
                    vh.title.text = glue?.title
                    vh.subtitle.text = glue?.subtitle
                }
            }
            setDescriptionPresenter(descriptionPresenter)
        }

        override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
            super.onBindRowViewHolder(vh, item)

            vh.view.apply {
                // Each bind replaces the weak references, so they point at the most recently bound
                // row views.
                seekBarViewRef = WeakReference(findViewById(androidx.leanback.R.id.playback_progress))
                controlsDockViewRef = WeakReference(findViewById(androidx.leanback.R.id.control_bar))

                // The seek bar is hidden for content that cannot seek, and the time labels are
                // hidden for live content.
                seekBarViewRef.get()?.visibility = if (tvPlayerAdapter.canSeek) View.VISIBLE else View.GONE

                // View.GONE this so we don't have conflicts if we're using the dvr/live time
                findViewById<View>(androidx.leanback.R.id.current_time)?.visibility = if (!tvPlayerAdapter.isLive) View.VISIBLE else View.GONE
                findViewById<View>(androidx.leanback.R.id.separate_time)?.visibility = if (!tvPlayerAdapter.isLive) View.VISIBLE else View.GONE
                findViewById<View>(androidx.leanback.R.id.total_time)?.visibility = if (tvPlayerAdapter.isLive) View.GONE else View.VISIBLE

                liveBadgeViewRef = WeakReference(findViewById(R.id.live_badge_view))
                // The badge starts from the adapter's default state; onUpdateProgress updates it
                // later only for live DVR.
                liveBadgeViewRef.get()?.state = tvPlayerAdapter.getLiveBadge()
            }

            // While the row is bound, its key events go to this glue's onKey; unbinding clears the
            // listener.
            vh.setOnKeyListener(this@TvPlaybackControlGlue)
        }

        override fun onUnbindRowViewHolder(vh: RowPresenter.ViewHolder) {
            super.onUnbindRowViewHolder(vh)

            vh.setOnKeyListener(null)
        }
    }

    private fun getSubtitleActionIcon(filledIcon: Boolean): Drawable? {
        // A filled icon marks an active subtitle track, and an outlined icon marks subtitles off.
        val iconId = when (filledIcon) {
            true -> R.drawable.ic_closed_caption_filled
            false -> R.drawable.ic_closed_caption_outlined
        }

        return ContextCompat.getDrawable(context, iconId)
    }

    /**
     * Receives the requests this glue does not handle itself: errors, the track and speed pickers,
     * previous and next items, stop and the live-not-started message.
     */
    interface Listener {
        fun onError(exception: Exception?)
        fun onAudioTrackAction()
        fun onSubtitlesAction()
        fun onPlaybackSpeedAction()
        fun onNextMediaAction()
        fun onPreviousMediaAction()
        fun onShouldShowLiveNotStartedMessage(show: Boolean)
        fun onStopMediaAction()
    }

    companion object {
        /**
         * Growth of the seek step stops after this many counted seeks, that is, at 60 seconds.
         */
        private const val MAX_SEEK_INCREMENT_COUNT = 80
        /**
         * Number of counted seeks for each 30-second growth of the seek step.
         */
        private const val SEEK_COUNT_FOR_INCREMENT = 40
        /**
         * In milliseconds; past this position, skip-previous restarts the video instead of leaving
         * it.
         */
        private const val MINIMUM_TIME_TO_SKIP_TO_PREVIOUS = 10000L
    }
}
