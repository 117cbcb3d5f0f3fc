package tv.vhx.api.analytics.models

import com.google.gson.Gson
import tv.vhx.api.analytics.AnalyticsItemType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.analytics.SignUpLabel

/** What the client hands its integrations; [name] is the value of the event's type. */
abstract class AnalyticsEvent(val name: String) {

    /** "v" and the app's version, set when the first party sends the event. */
    var platformVersion: String? = null

    /** The event's key in the first party's cache; never sent. */
    @Transient
    var id: Long? = null

    /** The fields that have a value, by name. */
    fun parseToMap(): Map<String, Any> = gson.toJsonTree(this).asJsonObject.asMap()

    /** A copy of this event without the named fields. */
    fun without(fields: List<String>): AnalyticsEvent = if (fields.isEmpty()) this else
        gson.fromJson(gson.toJsonTree(this).asJsonObject.apply { fields.forEach { remove(it) } }, javaClass)

    companion object {
        val gson = Gson()
    }
}

class AnalyticsVideoEvent(name: String, val itemId: Long? = null) : AnalyticsEvent(name)

class AnalyticsPlatformEvent(
    name: String,
    val screen: Screen? = null,
    val screenName: String? = null,
    val section: String? = null,
    val sectionOrder: Int? = null,
    val column: Int? = null,
    val row: Int? = null,
    val itemId: Long? = null,
    val itemType: AnalyticsItemType? = null,
    val itemsTotal: Int? = null,
    val searchQuery: String? = null,
    val userId: String? = null,
    val label: SignUpLabel? = null,
    val metadataLabel: String? = null,
    val nextEpisodeId: Long? = null,
    val utmSource: String? = null,
    val utmMedium: String? = null,
    val utmCampaign: String? = null,
    val utmContent: String? = null,
    val utmTerm: String? = null,
) : AnalyticsEvent(name)
