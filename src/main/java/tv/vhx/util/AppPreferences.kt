/*
 * Keeps the signed-in user, a generated device id, display and server flags, playback speed,
 * per-series season choices and a review marker in one private SharedPreferences file. Each
 * property reads the store on every access and each setter writes with apply(), so the object
 * caches nothing and the next read sees a write at once while the disk write finishes in the
 * background. The user counts as signed in only while a user id is stored, and clearUser drops the
 * id and email together.
 */
package tv.vhx.util

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID
import tv.vhx.video.playback.preferences.PlaybackSpeed

/** The app's own settings and signed-in user, kept in SharedPreferences. */
class AppPreferences(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("vhx_preferences", Context.MODE_PRIVATE)

    /**
     * Assigning null removes the key, which makes isLoggedIn false.
     */
    var userId: String?
        get() = prefs.getString(USER_ID, null)
        set(value) = prefs.edit().putString(USER_ID, value).apply()

    var userEmail: String?
        get() = prefs.getString(USER_EMAIL, null)
        set(value) = prefs.edit().putString(USER_EMAIL, value).apply()

    val isLoggedIn: Boolean get() = userId != null

    /**
     * The first read creates a random UUID and stores it, so later reads return that same id until
     * the preferences are cleared.
     */
    val deviceId: String
        get() = prefs.getString(DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_ID, it).apply() }

    /**
     * No setter here; it reads false until the key is stored.
     */
    val useLightTheme: Boolean get() = prefs.getBoolean(USE_LIGHT_THEME, false)

    val isQaSettingsEnabled: Boolean get() = prefs.getBoolean(QA_SETTINGS_ENABLED, false)

    val isUsingQaServer: Boolean get() = prefs.getBoolean(USING_QA_SERVER, false)

    /** The API's base URL; null means the api_base_url resource. Runs point it at this machine. */
    var apiBaseUrl: String?
        get() = prefs.getString(API_BASE_URL, null)
        set(value) = prefs.edit().putString(API_BASE_URL, value).apply()

    /** The speed the player plays at, kept between videos. */
    var playbackSpeed: PlaybackSpeed
        get() = PlaybackSpeed.of(prefs.getFloat(PLAYBACK_SPEED, PlaybackSpeed.Normal.value))
        set(value) = prefs.edit().putFloat(PLAYBACK_SPEED, value.value).apply()

    /** The analytics collector's base URL; null means the collector_base_url resource. */
    var collectorBaseUrl: String?
        get() = prefs.getString(COLLECTOR_BASE_URL, null)
        set(value) = prefs.edit().putString(COLLECTOR_BASE_URL, value).apply()

    /**
     * SharedPreferences keeps only a weak reference to a registered listener, so the caller must
     * hold its own reference or the callbacks can stop.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    /**
     * The key is the prefix plus the series id, e.g. series 42 reads "selected_season_42"; a
     * series never saved gives 0.
     */
    fun getSelectedSeason(seriesId: Long): Long = prefs.getLong(SELECTED_SEASON + seriesId, 0L)

    fun saveSelectedSeason(seriesId: Long, seasonId: Long) = prefs.edit().putLong(SELECTED_SEASON + seriesId, seasonId).apply()

    val appReviewVersion: String? get() = prefs.getString(APP_REVIEW_VERSION, null)

    fun saveAppReviewVersion(version: String = tv.vhx.VHXApplication.version) =
        prefs.edit().putString(APP_REVIEW_VERSION, version).apply()

    /**
     * The device id, season choices and other settings stay.
     */
    fun clearUser() = prefs.edit().remove(USER_ID).remove(USER_EMAIL).apply()

    private companion object {
        const val USER_ID = "user_id"
        const val USER_EMAIL = "user_email"
        const val DEVICE_ID = "device_id"
        const val USE_LIGHT_THEME = "use_light_theme"
        const val QA_SETTINGS_ENABLED = "qa_settings_enabled"
        const val USING_QA_SERVER = "using_qa_server"
        const val SELECTED_SEASON = "selected_season_"
        const val APP_REVIEW_VERSION = "app_review_version"
        const val API_BASE_URL = "api_base_url"
        const val PLAYBACK_SPEED = "playback_speed"
        const val COLLECTOR_BASE_URL = "collector_base_url"
    }
}
