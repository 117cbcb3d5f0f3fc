/*
 * Builds the app's single Gson, one shared OkHttpClient, and the Retrofit services, which are
 * cached per base URL. Each read of apiServicesV2 checks the current base URL. It rebuilds the
 * services only when that URL differs from the cached one.
 */
package tv.vhx.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.valrebex.player.ott.models.Item
import com.valrebex.player.ott.tls.EnableTls12
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.remote.interceptors.ApiLoggingInterceptor
import tv.vhx.api.client.remote.interceptors.VimeoOttHeadersInterceptor
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.product.purchased.PurchasedProduct
import tv.vhx.api.models.video.Video

/**
 * The service's HTTP API. Its base URL is a setting: the preference [tv.vhx.util.AppPreferences.apiBaseUrl],
 * else the string resource api_base_url. The services are built again when the base URL changes.
 */
object RestClient {

    /** The "item_type" of a listed item picks its model; items without one are videos. */
    private val itemTypes = mapOf(
        "video" to Video::class.java,
        "collection" to Collection::class.java,
        "purchased_product" to PurchasedProduct::class.java,
    )

    /**
     * Fields map between camelCase and snake_case, e.g. itemType and item_type. Dates are read
     * with a zone offset.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssX")
        .registerTypeAdapter(Item::class.java, JsonDeserializer { json, _, context ->
            val type = json.asJsonObject.get("item_type")?.asString
            // A missing or unknown type gives Video, while "collection" gives Collection.
            // Deserializing into the concrete class skips this adapter, which is registered for
            // Item exactly, so it does not recurse.
            context.deserialize<Item>(json, itemTypes[type] ?: Video::class.java)
        })
        .create()

    /**
     * Read anew on each access, so a changed preference applies at the next services() call.
     */
    val baseUrl: String
        get() = VHXApplication.preferences.apiBaseUrl ?: VHXApplication.getString(R.string.api_base_url)

    /** Every call of the app's API goes through this client's interceptors. */
    val okHttpClient: OkHttpClient by lazy {
        // Built once. The headers interceptor runs before the logging one, so the log shows the
        // added headers. Connect and read time out after 20 seconds.
        EnableTls12.onPreApi22(OkHttpClient.Builder())
            .addInterceptor(VimeoOttHeadersInterceptor())
            .addInterceptor(ApiLoggingInterceptor())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    private class Services(val baseUrl: String) {
        /**
         * The Rx calls are subscribed on Schedulers.io().
         */
        val apiServicesV2: ApiServicesV2 = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(ApiServicesV2::class.java)
    }

    /**
     * Volatile so that a thread sees the Services another thread last stored.
     */
    @Volatile
    private var services: Services? = null

    private fun services(): Services {
        val url = baseUrl
        // Reuses the cache only when its URL equals the current one; otherwise a new Services
        // replaces it.
        return services?.takeIf { it.baseUrl == url } ?: Services(url).also { services = it }
    }

    /**
     * Resolved on every access, so keeping the result would miss a later base URL change.
     */
    val apiServicesV2: ApiServicesV2 get() = services().apiServicesV2
}
