package tv.vhx.api.analytics

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import tv.vhx.R
import tv.vhx.VHXApplication

/** The first party's collector of analytics events. */
interface AnalyticsService {

    @POST("events")
    fun sendAnalytics(@Body event: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

    companion object {
        /** A setting: the preference collectorBaseUrl, else the string resource collector_base_url. */
        val baseUrl: String
            get() = VHXApplication.preferences.collectorBaseUrl ?: VHXApplication.getString(R.string.collector_base_url)
    }
}
