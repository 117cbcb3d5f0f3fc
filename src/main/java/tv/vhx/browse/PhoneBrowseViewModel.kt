package tv.vhx.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.reactive.awaitFirst
import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.response.ItemsPage
import tv.vhx.lists.ApiPagingSource
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.tv.home.explore.ContentHubNavType
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.data.CollectionInfo

/**
 * The phone browse: the site's hubs (straight from the API) with the nav type of the site's configuration,
 * the selected hub, and each hub's categories (the items of the hub's collection).
 */
internal class PhoneBrowseViewModel : ViewModel() {

    private val site = VimeoOTTApiClient.SiteApiClient()
    private val selectedHub = MutableStateFlow<ContentHub?>(null)
    private val loads = MutableStateFlow(0)
    private val hubCategories = mutableMapOf<ContentHub, Flow<PagingData<CollectionInfo>>>()

    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState: StateFlow<ContentHubUiState> = loads.flatMapLatest {
        flow {
            emit(ContentHubUiState.Loading)
            val navType = site.appConfiguration().await().contentHubsNavType ?: ContentHubNavType.TopBar
            val hubs = site.hubs().await().mapIndexed { index, hub -> ContentHub(hub.id, hub.title, index == 0, hub.thumbnailUrl) }
            emitAll(selectedHub.map { selected ->
                val hub = selected ?: hubs.firstOrNull() ?: ContentHub.Default
                ContentHubUiState.Content(hub, navType, hubs, categories(hub))
            })
        }.catch<ContentHubUiState> { emit(ContentHubUiState.Error(it)) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, ContentHubUiState.Loading)

    fun selectHub(hub: ContentHub) {
        selectedHub.value = hub
    }

    fun reload() {
        loads.value++
    }

    /** The hub's categories, each with auto-cycling for a featured one; loaded pages are kept per hub. */
    fun categories(hub: ContentHub): Flow<PagingData<CollectionInfo>> = hubCategories.getOrPut(hub) {
        Pager(ApiPagingSource.config) {
            ApiPagingSource { page, perPage ->
                val items = site.collection(hub.id).items(page, perPage).awaitFirst()
                val categories = items.items.filterIsInstance<Collection>().map { CollectionInfo(it, it.isFeatured) }
                ItemsPage(categories, items.page, items.totalPages, items.total)
            }
        }.flow.cachedIn(viewModelScope)
    }
}
