package tv.vhx.api.analytics.local

import io.reactivex.Single
import java.io.File
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.AnalyticsVideoEvent

/**
 * The first party's unsent events, kept until the collector has taken them: one JSON file per event
 * under files/analytics_events/<video|platform>/, named by its id, which grows with each save.
 */
object AnalyticsEventCacheManager {

    private var lastId = 0L

    private fun dir(event: Class<*>) = File(VHXApplication.context.filesDir,
        "analytics_events/" + if (event == AnalyticsVideoEvent::class.java) "video" else "platform")

    @Synchronized
    fun save(event: AnalyticsEvent) {
        val id = maxOf(System.currentTimeMillis(), lastId + 1).also { lastId = it }
        val dir = dir(event.javaClass).apply { mkdirs() }
        File(dir, "$id.json").writeText(AnalyticsEvent.gson.toJson(event))
    }

    fun getLatestCachedVideoEvent(): Single<AnalyticsEvent> = latest(AnalyticsVideoEvent::class.java)

    fun getLatestCachedPlatformEvent(): Single<AnalyticsEvent> = latest(AnalyticsPlatformEvent::class.java)

    /** Fails with NoSuchElementException when none is cached. */
    private fun latest(type: Class<out AnalyticsEvent>): Single<AnalyticsEvent> = Single.fromCallable {
        synchronized(this) {
            val file = dir(type).listFiles().orEmpty().maxByOrNull { it.nameWithoutExtension.toLong() }
                ?: throw NoSuchElementException("No cached ${type.simpleName}")
            AnalyticsEvent.gson.fromJson(file.readText(), type).apply { id = file.nameWithoutExtension.toLong() }
        }
    }

    @Synchronized
    fun delete(event: AnalyticsEvent) {
        File(dir(event.javaClass), "${event.id}.json").delete()
    }
}
