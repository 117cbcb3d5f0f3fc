package tv.vhx.ui.compose.consent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.vhx.VHXApplication
import tv.vhx.api.models.consent.NativeConfig
import tv.vhx.ui.AppTheme

/**
 * [DialogFragment] that hosts the consent UI.
 *
 * The dialog displays one of three sections, driven by [Section]:
 * - **Banner**: the initial consent prompt.
 * - **Customize**: a form for selecting consent purposes.
 * - **Opt-Out**: the opt-out step.
 *
 * The consent configuration ([config]) and result callback ([callback]) are passed
 * via the companion [show] method before the dialog is displayed.
 */
class ConsentDialog : DialogFragment() {

    /**
     * No frame and the default theme (0). Not cancelable, so a back press or an outside tap never
     * closes the dialog; it closes only through dismiss() in the section handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
        isCancelable = false
        // Restored in a new process, where the companion fields start null, it has nothing to show
        // and could not be closed, so it closes itself.
        if (config == null) dismiss()
    }

    /**
     * The window exists only once the dialog is created, so it is sized here. The transparent
     * background removes the window's default background behind the composed content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Make the dialog fill the entire screen.
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the fragment's view lifecycle rather than on window
            // detach.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Exact, case-sensitive match. Any other consentType, or a null config, takes the
                // non-US path.
                val isUsConfig = config?.consentType == "us"
                // With a null config or null purposes nothing is composed (a dialog restored in a
                // new process closes itself in onCreate). A purpose with editable == null counts as
                // editable.
                config?.purposes?.let { allConfigPurposes ->
                    // Keep only the purposes the user is allowed to edit.
                    val purposes = allConfigPurposes.filter { it.editable != false }
                    // Saveable, so the current section survives configuration changes. A new
                    // dialog always opens on BANNER.
                    var stateSection by rememberSaveable { mutableStateOf(Section.BANNER) }

                    val colors = ConsentColors(
                        useLightTheme = VHXApplication.preferences.useLightTheme
                    )

                    AppTheme {
                        CompositionLocalProvider(
                            LocalConsentColors provides colors
                        ) {

                            when (stateSection) {
                                Section.BANNER -> {
                                    // Accept-all maps every editable kind to true, and
                                    // filtered-out purposes are absent from the map. associate
                                    // keeps the last entry when kinds repeat.
                                    ConsentBanner(
                                        onCustomize = { stateSection = Section.CUSTOMIZE },
                                        onAcceptAll = {
                                            callback?.invoke(
                                                purposes.associate { it.kind to true }
                                            )
                                            dismiss()
                                        },
                                        onRejectAll = {
                                            if (purposes.any { !it.nonOptional }) {
                                                // While any optional purpose exists, reject-all
                                                // opens the opt-out step and reports nothing yet.
                                                // Only when every purpose is non-optional does it
                                                // report, with every kind, non-optional ones
                                                // included, mapped to false.
                                                stateSection = Section.OPT_OUT
                                            } else {
                                                callback?.invoke(
                                                    purposes.associate { it.kind to false }
                                                )
                                                dismiss()
                                            }
                                        },
                                        privacyPolicyUrl = config?.privacyPolicyUrl,
                                        extendedPrivacyUrl = config?.privacyPolicyExtendedUrl,
                                        isUsBanner = isUsConfig,
                                    )
                                }

                                Section.CUSTOMIZE -> {
                                    // Non-optional purposes start checked whatever their consent,
                                    // and a null consent counts as false. For example,
                                    // consent=null with nonOptional=true gives true, and
                                    // consent=false with nonOptional=false gives false.
                                    val consentMap = purposes.associate { it.kind to (it.enabled == true || it.nonOptional) }

                                    ConsentCustomize(
                                        purposes = purposes,
                                        onCancel = {
                                            stateSection = Section.BANNER
                                        },
                                        onRejectAll = {
                                            if (purposes.any { !it.nonOptional }) {
                                                stateSection = Section.OPT_OUT
                                            } else {
                                                callback?.invoke(
                                                    purposes.associate { it.kind to false }
                                                )
                                                dismiss()
                                            }
                                        },
                                        onAcceptAll = {
                                            callback?.invoke(
                                                purposes.associate { it.kind to true }
                                            )
                                            dismiss()
                                        },
                                        onSave = { prefs ->
                                            if (isUsConfig) {
                                                // Only this save passes through buildUsPreferences
                                                // for US configs. Accept-all and reject-all report
                                                // their flat maps unchanged.
                                                callback?.invoke(buildUsPreferences(prefs, purposes))
                                            } else {
                                                callback?.invoke(prefs)
                                            }
                                            dismiss()
                                        },
                                        initialConsent = consentMap,
                                        footer = config?.privacyPolicyUrl,
                                    )
                                }

                                Section.OPT_OUT -> {
                                    // Back always returns to CUSTOMIZE, even when the step was
                                    // reached from the banner. Cancel dismisses without invoking
                                    // the callback.
                                    ConsentOptOut(
                                        footer = config?.privacyPolicyUrl,
                                        onBack = { stateSection = Section.CUSTOMIZE },
                                        onCancel = { dismiss() },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /** Tag used when showing this dialog. */
        private const val TAG = "ConsentDialog"

        /**
         * Held statically rather than in fragment arguments, so every instance shares it and it is
         * lost with the process.
         */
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
            ConsentDialog().show(fragmentManager, TAG)
        }
    }
}
