// Stand-in for the consent vendor's SDK (com.ketch.android, not served): no hosted experience, no network.
package com.ketch.android

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.ketch.android.data.Consent
import com.ketch.android.data.HideExperienceStatus
import com.ketch.android.data.KetchConfig
import com.ketch.android.data.WillShowExperienceType

/** One property's consent session: keeps the identities it is given and reports to [listener]. */
class Ketch internal constructor(
    val organizationCode: String,
    val propertyCode: String,
    val environmentCode: String,
    private val listener: Listener,
) {
    var identities: Map<String, String> = emptyMap()
        private set

    fun setIdentities(identities: Map<String, String>) {
        this.identities = identities
    }

    var loaded = false
        private set

    /** Loads the consent; with no hosted experience here, no purpose is granted. */
    fun load() {
        loaded = true
        listener.onConsentUpdated(Consent(purposes = emptyMap(), vendors = emptyList()))
    }

    interface Listener {
        fun onConfigUpdated(config: KetchConfig?)
        fun onEnvironmentUpdated(environment: String?)
        fun onRegionInfoUpdated(regionInfo: String?)
        fun onJurisdictionUpdated(jurisdiction: String?)
        fun onIdentitiesUpdated(identities: String?)
        fun onConsentUpdated(consent: Consent)
        fun onUSPrivacyUpdated(values: Map<String, Any>)
        fun onTCFUpdated(values: Map<String, Any>)
        fun onGPPUpdated(values: Map<String, Any>)
        fun onHasShownExperience()
        fun onShow()
        fun onDismiss(status: HideExperienceStatus)
        fun onError(errMsg: String?)
        fun onWillShowExperience(type: WillShowExperienceType)
    }
}

object KetchSdk {
    /** The session created last, for reading back what the app gave it. */
    var last: Ketch? = null
        private set

    /** The experience would be shown in [fragmentManager]; the stand-in shows none. */
    @Suppress("UNUSED_PARAMETER")
    fun create(
        context: Context,
        fragmentManager: FragmentManager,
        organizationCode: String,
        propertyCode: String,
        environmentCode: String,
        listener: Ketch.Listener,
    ) = Ketch(organizationCode, propertyCode, environmentCode, listener).also { last = it }
}
