/*
 * Takes an ItemContext<Video> from its arguments. In onCreate it builds the glue and adapter over
 * the host activity's player container and starts that video at once; onStart and onStop then
 * resume playback and save the position. It answers the adapter's InfoProvider questions from its
 * own state: upNext, the first item UpNextHelper finds, loaded in a coroutine, makes next
 * possible, and a stack of earlier contexts makes previous possible. The glue's listener callbacks
 * send control actions and errors back here, where they become track picks, preference changes,
 * new plays or on-screen messages. The message and the seek indicator are two text views laid over
 * the fragment's root in onViewCreated.
 */
package tv.vhx.tv.player

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.app.PlaybackSupportFragment
import androidx.lifecycle.lifecycleScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.extension.debugLog
import tv.vhx.extension.fadeOut
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.UpNextHelper

/**
 * The TV player's controls over [TvPlaybackActivity.playerContainer]: a [TvPlaybackControlGlue] on a
 * [TvPlayerAdapter]. It plays the video it is given, then the ones up next in the same collection.
 */
class TvPlaybackFragment : PlaybackSupportFragment(), TvPlaybackControlGlue.Listener, TvPlayerAdapter.InfoProvider {

    /**
     * Created in onCreate; each action callback below goes through it.
     */
    lateinit var glue: TvPlaybackControlGlue
        private set

    private lateinit var itemContext: ItemContext<Video>
    /**
     * Null until the up-next lookup for the current play finishes, and stays null when that lookup
     * fails, finds nothing, or finds an item that is not a Video; while null, hasNextMedia is
     * false and next does nothing.
     */
    private var upNext: Video? = null
    /**
     * Contexts left behind by next, newest last. Previous pops the newest and plays it without
     * pushing, so repeated presses walk back along the chain.
     */
    private val previous = ArrayDeque<ItemContext<Video>>()
    /**
     * Holds the video-info fetch and the playback subscriptions; cleared in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private lateinit var messageView: TextView
    private lateinit var seekIndicatorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        itemContext = requireArguments().getSerializable(ITEM_CONTEXT) as ItemContext<Video>
        // The cast requires a TvPlaybackActivity host. The picture is drawn into that activity's
        // container, not into this fragment's view.
        val playerContainer = (requireActivity() as TvPlaybackActivity).playerContainer
        glue = TvPlaybackControlGlue(playerContainer, this, TvPlayerAdapter(playerContainer))
        // The adapter asks this fragment for next and previous media and for the collection it
        // saves with continue-watching.
        glue.tvPlayerAdapter.infoProvider = this
        glue.host = TvPlaybackFragmentGlueHost(this)
        setBackgroundType(BG_LIGHT)
        // This runs before onViewCreated, so messageView does not exist yet on this first play;
        // play checks for that.
        play(itemContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageView = overlayText(view, Gravity.CENTER)
        // Both overlays are added straight to the fragment's root, which must be a ViewGroup for
        // the cast to hold.
        seekIndicatorView = overlayText(view, Gravity.CENTER_VERTICAL or Gravity.END)
    }

    private fun overlayText(root: View, gravity: Int) = TextView(requireContext()).also {
        it.visibility = View.GONE
        (root as ViewGroup).addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
    }

    override fun onStart() {
        super.onStart()
        // A returned subscription is kept so onDestroy can dispose of it.
        glue.restorePositionAndStartPlayback()?.let(disposables::add)
    }

    override fun onStop() {
        glue.savePositionAndStopPlayback()
        super.onStop()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /** Controls do not come up on the first press of a seek key with the controls hidden. */
    override fun tickle() {
        if (!glue.suppressShowControls) super.tickle()
    }

    /** Plays [context]'s video from where the viewer stopped it, and finds the one up next. */
    private fun play(context: ItemContext<Video>) {
        itemContext = context
        upNext = null
        // On the first call from onCreate the view is not yet created, so touching the lateinit
        // field would throw.
        if (::messageView.isInitialized) messageView.visibility = View.GONE
        val video = context.item
        // The play state is fetched first so the player starts where the viewer stopped; the
        // lambda passed to startPlayback sets the description.
        disposables.add(TvPlaybackActivity.videoInfo(video).observeOn(AndroidSchedulers.mainThread()).subscribe { info ->
            disposables.add(glue.startPlayback(info) { setVideoDescription(video.description) })
        })
        // The up-next lookup runs alongside the stream setup on the fragment's lifecycle scope,
        // which cancels it with the fragment.
        lifecycleScope.launch {
            upNext = try {
                // Only the first up-next item counts, and only when it is a Video.
                UpNextHelper(VimeoOTTApiClient.SiteApiClient(), video.id, context.parent).loadUpNext().items.firstOrNull() as? Video
            } catch (e: Exception) {
                debugLog("No up next for video ${video.id}", e)
                null
            }
        }
    }

    fun showSeekIndicator(@StringRes text: Int) {
        // The text is set, made fully opaque and shown, then faded out; the fade's end action
        // hides the view again.
        seekIndicatorView.setText(text)
        seekIndicatorView.alpha = 1f
        seekIndicatorView.visibility = View.VISIBLE
        seekIndicatorView.fadeOut { seekIndicatorView.visibility = View.GONE }
    }

    private fun showMessage(@StringRes text: Int, show: Boolean = true) {
        messageView.setText(text)
        // With show false the text is still set, but the view is hidden.
        messageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun hasPreviousMedia() = previous.isNotEmpty()

    override fun hasNextMedia() = upNext != null

    /**
     * Also what the adapter stores with continue-watching when playback stops.
     */
    override fun nextMediaId() = upNext?.id

    override fun contextParent(): ContextParent? = itemContext.parent

    override fun onError(exception: Exception?) {
        debugLog("Playback failed", exception)
        showMessage(R.string.general_content_failed_to_load_message_tv_error)
    }

    override fun onAudioTrackAction() {
        val tracks = glue.audioTracks
        val picker = TvAudioTrackPickerFragment()
        picker.arguments = bundleOf(
            "audio_track_array" to ArrayList(tracks.map { it.label }),
            "current_audio_track_label" to (glue.tvPlayerAdapter.selectedAudioTrack ?: glue.tvPlayerAdapter.lastAudioTrackSelected)?.label,
        )
        // The picker returns a label, and the track is matched by label; a label that matches no
        // track passes null to the glue.
        picker.audioTrackSelectedListener = { label -> glue.selectAudioTrack(tracks.firstOrNull { it.label == label?.toString() }) }
        GuidedStepSupportFragment.add(parentFragmentManager, picker)
    }

    /** Subtitles go through each text track in turn, then off. */
    override fun onSubtitlesAction() {
        val tracks = glue.textTracks
        val selected = glue.tvPlayerAdapter.selectedTextTrack
        // With tracks [en, fr]: none selected gives en, en gives fr (index 0 + 1), and fr gives
        // getOrNull(2) = null, which turns subtitles off. A selected track missing from the list
        // gives index -1 + 1 = 0, the first track.
        glue.selectTextTrack(if (selected == null) tracks.firstOrNull() else tracks.getOrNull(tracks.indexOf(selected) + 1))
    }

    override fun onPlaybackSpeedAction() {
        // Moves the stored speed to its next value and saves it in preferences before applying it
        // to the player.
        val speed = VHXApplication.preferences.playbackSpeed.next
        VHXApplication.preferences.playbackSpeed = speed
        glue.setPlaybackSpeed(speed.value)
    }

    override fun onNextMediaAction() {
        val next = upNext ?: return
        // The current context is pushed before play replaces it; the next video keeps the same
        // parent collection.
        previous.addLast(itemContext)
        play(ItemContext(next, itemContext.parent))
    }

    override fun onPreviousMediaAction() {
        // With an empty stack nothing happens.
        previous.removeLastOrNull()?.let { play(it) }
    }

    override fun onShouldShowLiveNotStartedMessage(show: Boolean) = showMessage(R.string.live_not_started_message, show)

    /** Stop leaves the player; its position is kept as the screen stops. */
    override fun onStopMediaAction() {
        requireActivity().finish()
    }

    companion object {
        private const val ITEM_CONTEXT = "item_context"

        fun newInstance(itemContext: ItemContext<Video>) = TvPlaybackFragment().apply {
            arguments = bundleOf(ITEM_CONTEXT to itemContext)
        }
    }
}
