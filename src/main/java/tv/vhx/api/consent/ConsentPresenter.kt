/*
 * Connects the shared consent controller to one activity's lifecycle. Each resume asks the
 * controller to re-check SDK status. While the owner is started, banner events either start the
 * Ketch SDK or show the native consent dialog (the TV or regular variant), and that dialog's
 * result goes back to the controller. Sign-in transitions from the authentication LiveData are
 * also forwarded to the controller. The presenter is itself the Ketch listener, and only consent
 * updates trigger a status re-check. Each call to observe adds another lifecycle observer,
 * collector and LiveData observer.
 */
package tv.vhx.api.consent

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ketch.android.Ketch
import com.ketch.android.KetchSdk
import com.ketch.android.data.Consent
import com.ketch.android.data.HideExperienceStatus
import com.ketch.android.data.WillShowExperienceType
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.mapNotNull
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.remote.AccessApiClient
import tv.vhx.api.models.consent.KetchConfig
import tv.vhx.dialog.showDialogIfNotFinishing
import tv.vhx.ui.compose.consent.ConsentDialog
import tv.vhx.ui.compose.consent.TvConsentDialog
import tv.vhx.util.Branded
import tv.vhx.util.Device

/**
 * The activity is cast to FragmentActivity both for the dialogs and for the SDK, so passing any
 * other Activity throws ClassCastException when a banner event arrives.
 */
class ConsentPresenter(
    private val activity: Activity,
) : Ketch.Listener {

    fun observe(
        lifecycleOwner: LifecycleOwner,
    ) {
        ConsentController.initialize()

        // Re-check SDK status whenever the lifecycle owner resumes
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                ConsentController.updateSdkStatus()
            }
        })

        lifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the owner drops below STARTED and restarts on the next
            // start, so this collector handles no banner events while the owner is stopped.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ConsentController.bannerEvent.collect { event ->
                    when (event) {
                        is BannerEvent.InitKetch -> initKetch(event.config)
                        is BannerEvent.ShowNativeBanner -> {
                            val fm = (activity as FragmentActivity).supportFragmentManager
                            if (Device.isTv()) {
                                TvConsentDialog.show(fm, event.config) { preferences ->
                                    ConsentController.onNativeBannerDismissed(preferences)
                                }
                            } else {
                                ConsentDialog.show(fm, event.config) { preferences ->
                                    ConsentController.onNativeBannerDismissed(preferences)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Seeded with the current value so that a user who is already signed in when observe runs
        // does not count as a new sign-in. LiveData delivers its current value on the first
        // observe, so true followed by true calls nothing.
        var wasAuthenticated = AccessApiClient.authenticatedLiveData.value == true
        AccessApiClient.authenticatedLiveData.observe(lifecycleOwner) { isAuthenticated ->
            if (isAuthenticated == true && !wasAuthenticated) {
                // Only a transition from false or null to true reaches here, so repeated true
                // values call onSignIn once.
                ConsentController.onSignIn()
            }
            wasAuthenticated = isAuthenticated == true
        }

        // Debug: show SDK status results as alert dialog
        if (VHXApplication.preferences.isQaSettingsEnabled) {
            showSdkStatusDebugDialog(lifecycleOwner)
        }
    }

    private fun initKetch(config: KetchConfig) {
        KetchSdk.create(
            context = activity,
            fragmentManager = (activity as FragmentActivity).supportFragmentManager,
            organizationCode = config.organizationCode,
            propertyCode = config.propertyCode,
            environmentCode = config.environmentCode,
            listener = this,
        ).apply {
            val id = ConsentController.deviceId
            setIdentities(
                identities = VHXApplication.preferences.userId?.let {
                    mapOf(
                        "device_id" to id,
                        "account_id" to "${Branded.siteId}_$it",
                    )
                } ?: mapOf("device_id" to id)
            )
        }.load()
    }

    private fun showSdkStatusDebugDialog(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Declared inside the repeat block, so numbering restarts at 1 each time the owner
                // returns to STARTED.
                var responseNumber = 1
                // When debug mode turns false, flatMapLatest cancels the status subscription and
                // switches to an empty flow. Status values that are not Ready are dropped.
                ConsentController.consentDebugMode.flatMapLatest { isQaAndDebug ->
                    if (!isQaAndDebug) emptyFlow()
                    else ConsentController.sdkStatus.mapNotNull { (it as? SdkStatusState.Ready)?.sdks }
                }.collect { sdks ->
                    if (sdks.isEmpty()) return@collect
                    // For {a=true, b=false}, the message reads "Enabled (1): a" followed by
                    // "Disabled (1): b".
                    val enabled = sdks.filterValues { it }.keys.toList()
                    val disabled = sdks.filterValues { !it }.keys.toList()
                    val msg = buildString {
                        append("Enabled (${enabled.size}):\n${enabled.joinToString("\n")}")
                        append("\n\nDisabled (${disabled.size}):\n${disabled.joinToString("\n")}")
                    }
                    activity.showDialogIfNotFinishing {
                        setTitle("SDK Status response #${responseNumber++}")
                        setMessage(msg)
                        setPositiveButton(R.string.general_ok_button) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }
        }
    }

    // region Ketch Listener

    override fun onConfigUpdated(config: com.ketch.android.data.KetchConfig?) {}
    override fun onEnvironmentUpdated(environment: String?) {}
    override fun onRegionInfoUpdated(regionInfo: String?) {}
    override fun onJurisdictionUpdated(jurisdiction: String?) {}
    override fun onIdentitiesUpdated(identities: String?) {}
    override fun onUSPrivacyUpdated(values: Map<String, Any>) {}
    override fun onTCFUpdated(values: Map<String, Any>) {}
    override fun onGPPUpdated(values: Map<String, Any>) {}
    override fun onHasShownExperience() {}

    /**
     * This is the only listener callback with a body, so the SDK status is re-checked only after
     * the user's consent changes.
     */
    override fun onConsentUpdated(consent: Consent) {
        ConsentController.updateSdkStatus()
    }

    override fun onShow() {}
    override fun onDismiss(status: HideExperienceStatus) {}
    override fun onError(errMsg: String?) {}
    override fun onWillShowExperience(type: WillShowExperienceType) {}

    // endregion

}
