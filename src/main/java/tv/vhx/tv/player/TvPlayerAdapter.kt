/*
 * Wraps an ExoPlayer whose streams load through the balancer's media source factory, and draws
 * into a SurfaceView and a SubtitleView that it adds to the container. startPlayback fetches the
 * video's delivery, picks a stream and hands it to play, which builds the PlaybackInfo and
 * prepares the player; stopPlayback cancels that work and stores continue-watching. ExoPlayer
 * listener events become leanback callback calls and app video events, and a main-looper handler
 * drives the 500 ms progress ticks and the 30 s retry of a live event that has not started.
 * Leanback transport calls map onto the player: next and previous go to the callback, and
 * fast-forward and rewind become stepped seeks. Tracks are read from the player's current track
 * groups, one AudioTrack or TextTrack per group, built from the group's first format.
 */
package tv.vhx.tv.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.leanback.media.PlayerAdapter
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.ui.SubtitleView
import com.npaw.balancer.NPAWBalancer
import com.npaw.exoplayer.ExoPlayerAdapter
import com.npaw.exoplayer.ExoPlayerBalancer
import com.valrebex.player.core.AudioTrack
import com.valrebex.player.core.ImmutableStreamProvider
import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.TextTrack
import com.valrebex.player.core.VideoEventType
import com.valrebex.player.ott.models.video.OttVideoInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.vhx.api.RestClient
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.interactors.collection.ContinueWatchingInteractor
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.live.LivePlayerAdapter

/**
 * A leanback [PlayerAdapter] over an ExoPlayer. It plays an [OttVideoInfo] from the stream its
 * delivery names, loading it through the app's HTTP client and the video-analytics balancer, and
 * reports the playback to the video-analytics SDK and, as video events, to the app's analytics. The
 * picture and subtitles go into [playerContainer].
 */
class TvPlayerAdapter(playerContainer: FrameLayout) : PlayerAdapter(), LivePlayerAdapter, Player.Listener {

    /** Leanback's callback, plus the events of this player. */
    abstract class Callback : PlayerAdapter.Callback() {
        /**
         * The bodies are empty, so a listener overrides only the events it needs.
         */
        open fun onAdStarted(playerAdapter: TvPlayerAdapter) {}
        open fun onAdFinished(playerAdapter: TvPlayerAdapter) {}
        open fun onTracksLoaded(playerAdapter: TvPlayerAdapter) {}
        open fun onShouldShowLiveNotStartedMessage(playerAdapter: TvPlayerAdapter, show: Boolean) {}
        open fun onGoToPreviousMediaPressed(playerAdapter: TvPlayerAdapter) {}
        open fun onGoToNextMediaPressed(playerAdapter: TvPlayerAdapter) {}
        open fun onError(exception: Exception?) {}
    }

    /** What is played before and after the video playing, and the collection it is played in. */
    interface InfoProvider {
        /**
         * The defaults mean no previous or next media and no collection; they apply until a
         * provider is set.
         */
        fun hasPreviousMedia(): Boolean = false
        fun hasNextMedia(): Boolean = false
        fun nextMediaId(): Long? = null
        fun contextParent(): ContextParent? = null
    }

    /**
     * Read in stopPlayback for continue-watching; this default answers false and null.
     */
    var infoProvider: InfoProvider = object : InfoProvider {}

    private val context = playerContainer.context
    /**
     * Streams load through the balancer's source factory, using the app's shared OkHttp client.
     */
    val player: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(
            ExoPlayerBalancer(NPAWBalancer()).setCustomOkHttpClient(RestClient.okHttpClient).getMediaSourceFactory()
        )
        .build()
    /**
     * Reports to video analytics from the player's own events; stopped and unregistered in
     * release.
     */
    private val analyticsAdapter = ExoPlayerAdapter(context, player)
    private val subtitleView = SubtitleView(context)
    /**
     * Progress ticks and live retries are posted to the main looper, so they run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set in play once a stream is chosen; null before the first stream. isLive reads it.
     */
    var playbackInfo: PlaybackInfo? = null
        private set

    /** The audio track the viewer chose; chosen again in the next videos. */
    var lastAudioTrackSelected: AudioTrack? = null
        private set
    /**
     * Only its language is reused, by autoSelectLanguageTracks.
     */
    private var lastTextTrackSelected: TextTrack? = null

    private var videoInfo: OttVideoInfo? = null
    /**
     * Kept with videoInfo so the live retry calls startPlayback again with the same setup block.
     */
    private var block: (PlaybackInfo.Builder.() -> Unit)? = null
    private var delivery: Disposable? = null
    /**
     * Mirrors leanback's prepared state; it changes only through setPrepared, so the callback
     * fires only on real changes.
     */
    private var prepared = false
    /** Whether the video set has played yet: its first play is reported once. */
    private var played = false
    /**
     * The ad state last seen in onEvents, so ad start and finish each fire once per change.
     */
    private var playingAd = false
    /**
     * The viewer's speed; it applies to on-demand videos only, and live always plays at 1x.
     */
    private var speed = 1f
    /**
     * seekStep indexes SEEK_STEPS_SECS; lastSeekAtMs and lastSeekDirection hold the time and sign
     * of the last seek, which seekBy compares against.
     */
    private var seekStep = 0
    private var lastSeekAtMs = 0L
    private var lastSeekDirection = 0

    /**
     * Retries the whole start, delivery fetch included, with the saved info and block.
     */
    private val reload = Runnable { videoInfo?.let { startPlayback(it, block) } }
    private val progressUpdate = object : Runnable {
        override fun run() {
            callback?.onCurrentPositionChanged(this@TvPlayerAdapter)
            callback?.onBufferedPositionChanged(this@TvPlayerAdapter)
            // TIMEUPDATE is sent on a tick only while the player is actually playing, not while
            // paused or buffering.
            if (player.isPlaying) send(VideoEventType.TIMEUPDATE)
            // Reposts itself; setProgressUpdatingEnabled(false) removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    init {
        // The surface goes in first and the subtitles second, so the FrameLayout draws the
        // subtitles above the picture.
        playerContainer.addView(SurfaceView(context).also { player.setVideoSurfaceView(it) })
        playerContainer.addView(subtitleView)
        player.addListener(this)
    }

    /**
     * The extra events reach only a callback of this Callback type; a plain leanback callback gets
     * just the standard ones.
     */
    private val tvCallback: Callback? get() = callback as? Callback

    /** Fetches the video's delivery, then plays its stream (HLS first) from its play state. */
    fun startPlayback(videoInfo: OttVideoInfo, block: (PlaybackInfo.Builder.() -> Unit)? = null) {
        // Any running video is stopped and its position saved before the new one is set up; this
        // also drops a pending live retry.
        stopPlayback()
        this.videoInfo = videoInfo
        this.block = block
        // The delivery arrives on the main thread. Its subscription is kept so the next stop can
        // dispose of it, and a failure that is not an Exception is wrapped in one before fail.
        delivery = VimeoOTTApiClient.SiteApiClient().video(videoInfo.id).delivery()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ delivery ->
                val stream = delivery.streams.firstOrNull { it.method == "hls" } ?: delivery.streams.firstOrNull()
                when {
                    stream != null -> play(videoInfo, stream.url)
                    // A live event that has not started has no stream yet: asked again later.
                    videoInfo.isLiveVideo -> {
                        tvCallback?.onShouldShowLiveNotStartedMessage(this, true)
                        // Retried after 30 s through reload, which starts again from the delivery
                        // fetch.
                        handler.postDelayed(reload, LIVE_RELOAD_INTERVAL_MS)
                    }
                    else -> fail(IllegalStateException("No stream for video ${videoInfo.id}"))
                }
            }, { fail(it as? Exception ?: Exception(it)) })
    }

    private fun play(videoInfo: OttVideoInfo, url: String) {
        // A stream was found, so any live-not-started message is taken down.
        tvCallback?.onShouldShowLiveNotStartedMessage(this, false)
        // The play state's seconds become the start position in ms, so a timecode of 95 gives 95
        // 000; block may change any field before build.
        val info = PlaybackInfo.Builder(ImmutableStreamProvider(url))
            .setVideoId(videoInfo.id)
            .setVideoTitle(videoInfo.title)
            .setIsLive(videoInfo.isLiveVideo)
            .setStartPositionMs(videoInfo.playState?.timecode?.let { TimeUnit.SECONDS.toMillis(it) })
            .apply { block?.invoke(this) }
            .build()
        playbackInfo = info
        // Continue-watching records this id as the video playing.
        ContinueWatchingInteractor.videoId = info.videoId
        val item = MediaItem.fromUri(info.streamProvider.streamUrl)
        // Live streams start at their default position, so any saved position is ignored.
        val start = info.startPositionMs?.takeUnless { info.isLive }
        if (start != null) player.setMediaItem(item, start) else player.setMediaItem(item)
        // Reset so this video's first play is reported again.
        played = false
        // Live plays at 1x; on-demand plays at the viewer's speed.
        player.setPlaybackSpeed(if (info.isLive) 1f else speed)
        player.prepare()
        player.playWhenReady = true
        callback?.onMetadataChanged(this)
    }

    /** Stops the video playing (or a pending retry of a live event), keeping its position on the service. */
    fun stopPlayback() {
        delivery?.dispose()
        cancelReload()
        // A position is stored only when the player holds media, that is when it is not idle.
        // Duration, position, next id and collection are read before stop clears the player.
        if (player.playbackState != Player.STATE_IDLE) {
            ContinueWatchingInteractor.storeContinueWatching(
                ContinueWatchingInteractor.ContinueWatchingInfo(
                    duration, currentPosition, infoProvider.nextMediaId(), infoProvider.contextParent()
                ),
                force = true,
            )
        }
        player.stop()
        // Leanback sees the player as unprepared until STATE_READY marks it prepared again.
        setPrepared(false)
    }

    /** Drops a pending retry of a live event that had not started. */
    fun cancelReload() = handler.removeCallbacks(reload)

    /** Lets go of the player for good. */
    fun release() {
        // Order: stop the ticks, stop and save playback, end the analytics session, then release
        // the player.
        setProgressUpdatingEnabled(false)
        stopPlayback()
        analyticsAdapter.fireStop()
        analyticsAdapter.unregisterListeners()
        player.release()
    }

    fun setPlaybackSpeed(speed: Float) {
        this.speed = speed
        // On a live stream only the value is kept, for the next on-demand video.
        if (!isLive) player.setPlaybackSpeed(speed)
    }

    fun isDisplayingAd(): Boolean = player.isPlayingAd

    /**
     * Seeking is blocked during ads.
     */
    val canSeek: Boolean get() = player.isCurrentMediaItemSeekable && !player.isPlayingAd

    /**
     * Live when either the service said so or the player found the stream live.
     */
    override val isLive: Boolean get() = playbackInfo?.isLive == true || player.isCurrentMediaItemLive

    /** A live stream whose window is long enough to go back in. */
    override val isLiveDvr: Boolean get() = isLive && canSeek && duration >= LIVE_DVR_MIN_WINDOW_MS

    override fun getBehindDefaultPositionTimeMs(position: Long?): Long? {
        // Null for on-demand video or while there is no timeline yet.
        if (!isLive || player.currentTimeline.isEmpty) return null
        val window = player.currentTimeline.getWindow(player.currentMediaItemIndex, Timeline.Window())
        // The distance behind the live edge, never negative: a default position of 120 000 and a
        // position of 90 000 give 30 000 ms.
        return (window.defaultPositionMs - (position ?: currentPosition)).coerceAtLeast(0)
    }

    fun seekToDefaultPosition() = player.seekToDefaultPosition()

    fun getAudioTracks(): List<AudioTrack> = groups(C.TRACK_TYPE_AUDIO).map { audioTrackOf(it) }

    fun getTextTracks(): List<TextTrack> = groups(C.TRACK_TYPE_TEXT).map { textTrackOf(it) }

    val selectedAudioTrack: AudioTrack?
        get() = groups(C.TRACK_TYPE_AUDIO).firstOrNull { it.isSelected }?.let { audioTrackOf(it) }

    val selectedTextTrack: TextTrack?
        get() = groups(C.TRACK_TYPE_TEXT).firstOrNull { it.isSelected }?.let { textTrackOf(it) }

    /** Plays [track]; a [remember]ed choice is made again in the next videos. */
    fun selectAudioTrack(track: AudioTrack, remember: Boolean) {
        // A track missing from the current groups is ignored and is not remembered either.
        val group = groups(C.TRACK_TYPE_AUDIO).firstOrNull { audioTrackOf(it) == track } ?: return
        if (remember) lastAudioTrackSelected = track
        // The override pins the group's first track.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
            .build()
    }

    /** Shows the subtitles of [track], none when null; a [remember]ed choice is made again in the next videos. */
    fun selectTextTrack(track: TextTrack?, remember: Boolean) {
        // Null when track is null or is not found among the current groups; either way text is
        // disabled below, though the remember step still stores track.
        val group = track?.let { groups(C.TRACK_TYPE_TEXT).firstOrNull { textTrackOf(it) == track } }
        if (remember) lastTextTrackSelected = track
        // Text is disabled when there is no group; otherwise it is enabled and pinned to that
        // group's first track.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, group == null)
            .apply { if (group != null) setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0)) }
            .build()
    }

    /** Shows again the subtitles language the viewer chose in an earlier video. */
    fun autoSelectLanguageTracks() {
        // With no earlier choice, the player's own pick stands.
        val language = lastTextTrackSelected?.language ?: return
        if (selectedTextTrack?.language == language) return
        // Passes remember false so the earlier choice is left as it is.
        getTextTracks().firstOrNull { it.language == language }?.let { selectTextTrack(it, false) }
    }

    private fun groups(type: Int): List<Tracks.Group> = player.currentTracks.groups.filter { it.type == type }

    /**
     * The label falls back to the language, then to an empty string; selection finds a group by
     * comparing the track built here with the one asked for.
     */
    private fun audioTrackOf(group: Tracks.Group) = group.getTrackFormat(0).let { AudioTrack(it.label ?: it.language ?: "", it.language) }

    private fun textTrackOf(group: Tracks.Group) = group.getTrackFormat(0).let { TextTrack(it.label ?: it.language ?: "", it.language) }

    /**
     * The event is tagged with the current video id, which is null before any start.
     */
    private fun send(type: VideoEventType) = AnalyticsClient.sendEvent(type, videoInfo?.id)

    private fun fail(exception: Exception?) {
        send(VideoEventType.ERROR)
        tvCallback?.onError(exception)
    }

    private fun setPrepared(prepared: Boolean) {
        if (this.prepared == prepared) return
        this.prepared = prepared
        callback?.onPreparedStateChanged(this)
    }

    /**
     * Seeks the same way less than [SEEK_STEP_WINDOW_MS] apart go further each time (10, 20, 30,
     * then 60 seconds); a pause or a turn starts again at 10 seconds.
     */
    private fun seekBy(direction: Int) {
        if (!canSeek) return
        val now = SystemClock.uptimeMillis()
        val repeated = direction == lastSeekDirection && now - lastSeekAtMs <= SEEK_STEP_WINDOW_MS
        // Each press of the same key within 1 s moves one step up, giving 10, 20, 30 and then 60
        // s, and further presses stay at 60. A gap of more than 1 s or a change of direction goes
        // back to 10 s.
        seekStep = if (repeated) (seekStep + 1).coerceAtMost(SEEK_STEPS_SECS.lastIndex) else 0
        lastSeekAtMs = now
        lastSeekDirection = direction
        // seekTo clamps the target to the video's range.
        seekTo(currentPosition + direction * TimeUnit.SECONDS.toMillis(SEEK_STEPS_SECS[seekStep]))
    }

    override fun play() {
        // Playing after the end starts again from the default position.
        if (player.playbackState == Player.STATE_ENDED) player.seekToDefaultPosition()
        player.play()
    }

    override fun pause() = player.pause()

    /**
     * Whether there is a next or previous video is decided by the callback's owner.
     */
    override fun next() {
        tvCallback?.onGoToNextMediaPressed(this)
    }

    override fun previous() {
        tvCallback?.onGoToPreviousMediaPressed(this)
    }

    override fun fastForward() = seekBy(1)

    override fun rewind() = seekBy(-1)

    override fun seekTo(positionInMs: Long) {
        // Clamped: with a duration of 600 000, a target of 650 000 becomes 600 000 and -5 000
        // becomes 0; an unknown duration (-1) clamps only at 0.
        player.seekTo(positionInMs.coerceIn(0, duration.takeIf { it > 0 } ?: Long.MAX_VALUE))
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        // Removed first so that enabling twice never starts two tick loops.
        handler.removeCallbacks(progressUpdate)
        if (enabled) handler.post(progressUpdate)
    }

    /**
     * Counts as playing whenever the player is set to play, even while buffering.
     */
    override fun isPlaying(): Boolean =
        player.playWhenReady && player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED

    /**
     * -1 while the duration is unknown, instead of ExoPlayer's C.TIME_UNSET.
     */
    override fun getDuration(): Long = player.duration.takeIf { it != C.TIME_UNSET } ?: -1

    override fun getCurrentPosition(): Long = player.currentPosition

    override fun getBufferedPosition(): Long = player.bufferedPosition

    override fun isPrepared(): Boolean = prepared

    /** The glue lets go of this adapter when its screen goes: the player is released. */
    override fun onDetachedFromHost() = release()

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> callback?.onBufferingStateChanged(this, true)
            Player.STATE_READY -> {
                callback?.onBufferingStateChanged(this, false)
                // READY is the only state that marks the adapter prepared.
                setPrepared(true)
            }
            Player.STATE_ENDED -> {
                send(VideoEventType.ENDED)
                callback?.onPlayCompleted(this)
            }
        }
        // Sent for every state, after the calls for that state.
        callback?.onPlayStateChanged(this)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Sent the first time the player actually plays after play reset the flag.
        if (isPlaying && !played) {
            played = true
            send(VideoEventType.FIRST_PLAY)
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        // Play and pause events go out only after the first play, so the autostart set in play is
        // not sent as PLAY.
        if (played) send(if (playWhenReady) VideoEventType.PLAY else VideoEventType.PAUSE)
        callback?.onPlayStateChanged(this)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        callback?.onDurationChanged(this)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Only seeks are sent as SEEK; other jumps still update the position.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) send(VideoEventType.SEEK)
        callback?.onCurrentPositionChanged(this)
    }

    override fun onTracksChanged(tracks: Tracks) {
        tvCallback?.onTracksLoaded(this)
    }

    override fun onCues(cueGroup: CueGroup) = subtitleView.setCues(cueGroup.cues)

    override fun onEvents(player: Player, events: Player.Events) {
        // Acts only when the ad state changes.
        if (player.isPlayingAd == playingAd) return
        playingAd = player.isPlayingAd
        if (playingAd) tvCallback?.onAdStarted(this) else tvCallback?.onAdFinished(this)
    }

    override fun onPlayerError(error: PlaybackException) {
        // Fallen out of a live window: back to the live edge.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // The player is prepared again at the live edge instead of the error being reported.
            player.seekToDefaultPosition()
            player.prepare()
            return
        }
        // Any other error marks the player unprepared, then sends ERROR and tells the callback.
        setPrepared(false)
        fail(error)
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 500L
        const val LIVE_RELOAD_INTERVAL_MS = 30_000L
        const val LIVE_DVR_MIN_WINDOW_MS = 60_000L
        const val SEEK_STEP_WINDOW_MS = 1_000L
        val SEEK_STEPS_SECS = longArrayOf(10, 20, 30, 60)
    }
}
