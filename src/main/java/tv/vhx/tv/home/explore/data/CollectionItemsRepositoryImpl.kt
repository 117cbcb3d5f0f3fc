package tv.vhx.tv.home.explore.data

import com.valrebex.player.ott.models.Item
import com.valrebex.player.ott.models.video.OttVideo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.rx2.await
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.playstate.PlayState
import tv.vhx.controllers.UserController
import tv.vhx.di.DispatcherProvider

/**
 * A collection's items, fetched once per page and size and then read from [itemsSource], each with
 * the signed-in customer's play state (none watched: timecode 0).
 */
class CollectionItemsRepositoryImpl(
    private val apiClient: VimeoOTTApiClient.SiteApiClient,
    private val itemsSource: CollectionItemsDataSource,
    private val playStateRepo: PlayStateRepository,
    private val dispatchers: DispatcherProvider,
) : CollectionItemsRepository {

    override fun getItems(collection: Collection, page: Int, pageSize: Int?): Flow<List<Pair<Item, PlayState>>> = flow {
        val perPage = pageSize ?: DEFAULT_PAGE_SIZE
        val items = itemsSource.get(collection.id, page, perPage)
            ?: apiClient.collection(collection.id).items(page, perPage).awaitFirst().items
                .also { itemsSource.put(collection.id, page, perPage, it) }
        val playStates = playStateRepo.getPlayStates(items.filterIsInstance<OttVideo>().map { it.id })
        emit(items.map { it to (playStates[it.id] ?: PlayState(it.id, 0)) })
    }.flowOn(dispatchers.io)

    private companion object {
        const val DEFAULT_PAGE_SIZE = 50
    }
}

/** Pages of collection items already fetched, kept while the repository lives. */
class CollectionItemsDataSource {
    private val pages = ConcurrentHashMap<String, List<Item>>()

    fun get(collectionId: Long, page: Int, perPage: Int): List<Item>? = pages["$collectionId/$page/$perPage"]

    fun put(collectionId: Long, page: Int, perPage: Int, items: List<Item>) {
        pages["$collectionId/$page/$perPage"] = items
    }
}

/** How far the signed-in customer watched videos; nobody signed in has watched nothing. */
class PlayStateRepository {
    suspend fun getPlayStates(videoIds: List<Long>): Map<Long, PlayState> {
        if (videoIds.isEmpty() || !VHXApplication.preferences.isLoggedIn) return emptyMap()
        return UserController.withUserApiClientAsync { it.playStates(videoIds).await() }.associateBy { it.videoId }
    }
}
