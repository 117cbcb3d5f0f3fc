/*
 * Shows a leanback guided step that lists the audio track labels passed in the fragment arguments,
 * checking and preselecting the one equal to the current label. A click passes the chosen action's
 * title to the selection listener and then closes the guided steps. Destroying the fragment calls
 * the dismiss listener. Either listener may be left unset, and it is then skipped.
 */
package tv.vhx.tv.player

import android.os.Bundle
import android.view.View
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import tv.vhx.R

class TvAudioTrackPickerFragment : GuidedStepSupportFragment() {
    var audioTrackSelectedListener: ((selectedLabel: CharSequence?) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null

    /**
     * A missing arguments bundle or key gives an empty list, so no actions are shown.
     */
    private val labels: List<String> by lazy {
        arguments?.getStringArrayList("audio_track_array") ?: emptyList()
    }

    private val currentLabel: String? by lazy {
        arguments?.getString("current_audio_track_label")
    }

    override fun onProvideTheme(): Int {
        return R.style.AppTheme_LeanbackWizard
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val title = getString(R.string.settings_option_video_audio_language_text)
        return GuidanceStylist.Guidance(title, "", "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // Each action's id is its index in the label list.
        labels.forEachIndexed { i, s -> add(actions, s, i) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When labels repeat, the first match is selected; when nothing matches, the value is -1.
        selectedActionPosition = labels.indexOfFirst { it == currentLabel }
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // The listener gets the label text, not the id, so callers match tracks by title.
        audioTrackSelectedListener?.invoke(action?.title)
        finishGuidedStepSupportFragments()
    }

    /**
     * This also runs after a click closes the step, so dismissal always follows a selection.
     */
    override fun onDestroy() {
        onDismissListener?.invoke()
        super.onDestroy()
    }

    private fun add(actions: MutableList<GuidedAction>, title: String, index: Int) {
        val action = GuidedAction.Builder(activity)
            .title(title)
            .id(index.toLong())
            .checked(title == currentLabel)
            .build()
        actions.add(action)
    }
}
