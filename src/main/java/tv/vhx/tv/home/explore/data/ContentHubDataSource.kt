package tv.vhx.tv.home.explore.data

import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.contenthub.ContentHubDao
import tv.vhx.tv.home.explore.ContentHub

/** Where the site's content hubs are read from. */
interface ContentHubDataSource {
    suspend fun getContentHubs(): List<ContentHub>
}

/** The hubs the API lists now; the first is the primary hub. */
class RemoteContentHubDataSource(private val apiClient: VimeoOTTApiClient.SiteApiClient) : ContentHubDataSource {
    override suspend fun getContentHubs(): List<ContentHub> = apiClient.hubs().await().mapIndexed { index, hub ->
        ContentHub(id = hub.id, title = hub.title, isPrimaryHub = index == 0, thumbnail = hub.thumbnailUrl)
    }
}

/** The hubs last fetched, from [ContentHubDao]. */
class LocalContentHubDataSource(private val dao: ContentHubDao) : ContentHubDataSource {
    override suspend fun getContentHubs(): List<ContentHub> = dao.getHubs().map {
        ContentHub(id = it.hubId, title = it.title, isPrimaryHub = it.isPrimaryHub, thumbnail = it.thumbnail)
    }
}
