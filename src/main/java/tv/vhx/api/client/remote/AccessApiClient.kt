package tv.vhx.api.client.remote

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import tv.vhx.util.AppPreferences

/** Whether a customer is signed in, following the app's preferences. */
object AccessApiClient {

    private val authenticated = MutableLiveData<Boolean>()
    val authenticatedLiveData: LiveData<Boolean> get() = authenticated

    private var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /** Called by the Application with its preferences. */
    fun bind(preferences: AppPreferences) {
        authenticated.value = preferences.isLoggedIn
        listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            if (authenticated.value != preferences.isLoggedIn) authenticated.value = preferences.isLoggedIn
        }.also { preferences.registerListener(it) }
    }
}
