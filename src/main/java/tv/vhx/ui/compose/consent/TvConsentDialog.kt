package tv.vhx.ui.compose.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.vhx.R
import tv.vhx.api.models.consent.NativeConfig
import tv.vhx.ui.AppTheme

/**
 * [DialogFragment] that presents the consent banner on TV.
 *
 * The consent configuration ([config]) and result callback ([callback]) are passed
 * via the companion [show] method before the dialog is displayed, mirroring the
 * pattern used by `ConsentDialog`.
 *
 * For US configs, saved preferences are expanded with [buildUsPreferences] before
 * they are handed to the callback.
 *
 * @see ConsentBanner
 * @see buildUsPreferences
 */
class TvConsentDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not cancelable, so the dialog closes only through dismiss() in the save, accept-all or
        // reject-all handlers.
        setStyle(STYLE_NO_FRAME, R.style.TvThemedInputDialog)
        isCancelable = false
        // Restored in a new process, where the companion fields start null, it has nothing to show
        // and could not be closed, so it closes itself.
        if (config == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val isUsConfig = config?.consentType == "us"
                // With a null config or null purposes nothing is composed (a dialog restored in a
                // new process closes itself in onCreate).
                config?.purposes?.let { purposes ->
                    // Keep only the purposes the user is allowed to edit.
                    val editablePurposes = purposes.filter { it.editable != false }
                    AppTheme {
                        // Each handler is keyed on the values it captures, so it is rebuilt only
                        // when those change.
                        val onSave = remember(isUsConfig, editablePurposes) {
                            ({ prefs: Map<String, Boolean> ->
                                if (isUsConfig) {
                                    callback?.invoke(buildUsPreferences(prefs, editablePurposes))
                                } else {
                                    callback?.invoke(prefs)
                                }
                                dismiss()
                            })
                        }
                        val onAcceptAll = remember(editablePurposes) {
                            ({
                                callback?.invoke(editablePurposes.associate { it.kind to true })
                                dismiss()
                            })
                        }
                        val onRejectAll = remember(editablePurposes) {
                            ({
                                callback?.invoke(editablePurposes.associate { it.kind to false })
                                dismiss()
                            })
                        }

                        // The banner receives the unfiltered purposes, while the handlers report
                        // only the editable ones. For example, three purposes with one marked
                        // editable == false are all shown, but only two are reported.
                        ConsentBanner(
                            isUsConfig = isUsConfig,
                            purposes = purposes,
                            onAcceptAll = onAcceptAll,
                            onRejectAll = onRejectAll,
                            onSave = onSave,
                        )
                    }
                }
            }
        }
    }

    companion object {
        /** Tag used when showing this dialog. */
        private const val TAG = "ConsentDialog"

        private var config: NativeConfig? = null

        /**
         * Callback invoked when the user completes the consent flow.
         * Set before the dialog is shown.
         */
        private var callback: ((Map<String, Boolean>) -> Unit)? = null

        /**
         * Shows the consent dialog.
         *
         * @param fragmentManager The [androidx.fragment.app.FragmentManager] to host the dialog.
         * @param config          The [NativeConfig] to display.
         * @param onPreferences   Invoked with the resulting consent preferences.
         */
        fun show(
            fragmentManager: FragmentManager,
            config: NativeConfig,
            onPreferences: (Map<String, Boolean>) -> Unit
        ) {
            // Overwrites any earlier config and callback, so an instance still showing then
            // reports to the new callback.
            this.config = config
            callback = onPreferences
            TvConsentDialog().show(fragmentManager, TAG)
        }
    }
}
