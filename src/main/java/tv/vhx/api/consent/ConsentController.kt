package tv.vhx.api.consent

import android.content.Context
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.models.consent.KetchConfig
import tv.vhx.api.models.consent.NativeConfig
import tv.vhx.util.Branded

/** What the host screen is asked to do with the site's banner config. */
sealed interface BannerEvent {
    /** Start the consent vendor's SDK, which shows its own experience. */
    data class InitKetch(val config: KetchConfig) : BannerEvent

    /** Show the app's own consent dialog. */
    data class ShowNativeBanner(val config: NativeConfig) : BannerEvent
}

/**
 * The app's consent: fetches the site's banner config once per app start and, by its provider, asks
 * the host screen through [bannerEvent] to start the vendor's SDK or to show the native banner; sends
 * the choices made there and publishes which SDKs may run as [sdkStatus].
 */
object ConsentController {

    private val repository = ConsentRepository_Factory.create().get()

    /** The application this state belongs to: [initialize] runs once for each. */
    private var application: Context? = null
    private var scope = MainScope()
    private var events = Channel<BannerEvent>(Channel.BUFFERED)
    private var statusJob: Job? = null

    /** The consent type of the native config last shown, sent with the choices. */
    private var consentType = ""

    /** Each event is handed to one collector, and waits for one while none collects. */
    val bannerEvent: Flow<BannerEvent> get() = events.receiveAsFlow()

    private val status = MutableStateFlow<SdkStatusState>(SdkStatusState.Loading)
    val sdkStatus: StateFlow<SdkStatusState> get() = status

    private val debugMode = MutableStateFlow(false)

    /** Whether the SDK status is shown for debugging: with QA settings on. */
    val consentDebugMode: StateFlow<Boolean> get() = debugMode

    /** The id this device is known by, kept in the app's preferences. */
    val deviceId: String get() = VHXApplication.preferences.deviceId

    private val siteId: String get() = Branded.siteId.toString()

    private val storage get() = VHXApplication.context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    /** The choices last made on this device, which decide the status while signed out. */
    private var loggedOutPreferences: Map<String, Boolean>?
        get() = storage.getString(LOGGED_OUT_PREFERENCES, null)
            ?.let { RestClient.gson.fromJson(it, object : TypeToken<Map<String, Boolean>>() {}.type) }
        set(value) = storage.edit().putString(LOGGED_OUT_PREFERENCES, RestClient.gson.toJson(value)).apply()

    /**
     * Fetches the banner config. The native banner is shown until a choice is made, and again when
     * the config asks for it; a failed fetch shows nothing.
     */
    fun initialize() {
        if (application === VHXApplication.context) return
        application = VHXApplication.context
        scope.cancel()
        scope = MainScope()
        events = Channel(Channel.BUFFERED)
        status.value = SdkStatusState.Loading
        debugMode.value = VHXApplication.preferences.isQaSettingsEnabled
        scope.launch {
            val config = repository.getBannerConfig(siteId).getOrNull() ?: return@launch
            when (config.provider) {
                "ketch" -> config.ketch?.let { events.send(BannerEvent.InitKetch(it)) }
                "native" -> config.native
                    ?.takeIf { loggedOutPreferences == null || config.showBannerAgain == true }
                    ?.let {
                        consentType = it.consentType
                        events.send(BannerEvent.ShowNativeBanner(it))
                    }
            }
        }
    }

    /** Fetches the status again: the account's when signed in, else the one of [loggedOutPreferences]. */
    fun updateSdkStatus() {
        statusJob?.cancel()
        statusJob = scope.launch {
            status.value = SdkStatusState.Loading
            val result = if (VHXApplication.preferences.isLoggedIn) {
                repository.getSdkStatus(siteId, deviceId)
            } else {
                repository.getAnonymousSdkStatus(siteId, deviceId, loggedOutPreferences.orEmpty())
            }
            // The repository turns a cancellation into a failure: a newer fetch has taken over.
            ensureActive()
            status.value = result.fold({ SdkStatusState.Ready(it.sdks) }, { SdkStatusState.Error })
        }
    }

    /** Keeps and sends the choices made in the native banner, then fetches the status they give. */
    fun onNativeBannerDismissed(preferences: Map<String, Boolean>) {
        loggedOutPreferences = preferences
        scope.launch {
            repository.updateUserCookies(siteId, consentType, deviceId, preferences)
            updateSdkStatus()
        }
    }

    fun onSignIn() = updateSdkStatus()

    private const val LOGGED_OUT_PREFERENCES = "logged_out_preferences"
}
