/*
 * Feeds the TV browse screen. It combines the user's hub choice, the first hub navigation type and
 * the hub list into one UI state, keeping one cached paged category flow per hub. It also builds a
 * card list for each collection row on request. Thumbnail badge settings are read once from local
 * storage. Card lists are cached under the hub selected at request time, so selectHub should run
 * before a hub's rows ask for their items. A failure in the UI state pipeline leaves an Error
 * state until reload restarts it.
 */
package tv.vhx.tv.home.explore.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.client.local.thumbnailbadges.ThumbnailBadgesConfig
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.ThumbnailType
import tv.vhx.api.models.collection.overlayAssets
import tv.vhx.api.models.item.isLocked
import tv.vhx.api.models.video.playstate.percentageViewed
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.tv.home.explore.ContentHubNavType
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.RestartableStateFlow
import tv.vhx.tv.home.explore.restartableStateIn
import tv.vhx.tv.home.explore.data.CollectionInfo
import tv.vhx.tv.home.explore.data.CollectionItemsRepository
import tv.vhx.tv.home.explore.data.ContentHubRepository
import tv.vhx.tv.home.explore.data.ProductRepository
import tv.vhx.ui.compose.CardItemState
import tv.vhx.ui.compose.LayoutModifiers
import tv.vhx.ui.compose.toCardItemState
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext

class BrowseViewModel @Inject constructor(
    contentHubRepository: ContentHubRepository,
    val collectionItemsRepository: CollectionItemsRepository,
    val productRepo: ProductRepository,
) : ViewModel() {

    /**
     * This [StateFlow] provides the configuration for thumbnail badges.
     * For more information, see [ThumbnailBadgesConfig].
     * @return [StateFlow] with a nullable [ThumbnailBadgesConfig] object.
     */
    val thumbnailBadgesFlow = flow {
        // Reads the first stored badge config on the IO dispatcher; the eager state stays null
        // until that read finishes.
        emit(withContext(Dispatchers.IO) {
            VimeoOTTLocalStorage.ThumbnailBadgeStorage.first()
        })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Null means no explicit choice, and uiState then falls back to the first hub, or to
     * ContentHub.Default when the list is empty.
     */
    private val userSelectedHub = MutableStateFlow<ContentHub?>(null)
    fun selectHub(selectedHub: ContentHub) {
        userSelectedHub.value = selectedHub
    }

    /**
     * Both maps live as long as the view model, so returning to a hub or collection reuses its
     * existing flow instead of building a new one.
     */
    private val hubCategoriesPagingFlowMap = mutableMapOf<ContentHub, Flow<PagingData<CollectionInfo>>>()
    private val categoryItemsSourceMap = mutableMapOf<ItemsSourceKey, StateFlow<CardItemList>>()

    /**
     * Only the first navigation type is used; a replay of 1 lets later collectors, including the
     * uiState combine, receive it.
     */
    val hubNavType = contentHubRepository.hubNavType.take(1).shareIn(viewModelScope, SharingStarted.Lazily, 1)

    /**
     * The [uiState] is a [StateFlow] of [ContentHubUiState] that represents the current UI state of the browse screen.
     * @see ContentHubUiState
     */
    internal val uiState = combine(
        userSelectedHub,
        hubNavType,
        contentHubRepository.contentHubs,
    ) { selectedHub, hubNavType, contentHubs ->
        val selectedHub = selectedHub ?: contentHubs.firstOrNull() ?: ContentHub.Default
        // combine re-runs on every upstream change, so getOrPut keeps one cachedIn paging flow per
        // hub rather than reloading pages each time.
        val hubCategoriesPagingFlow = hubCategoriesPagingFlowMap.getOrPut(selectedHub) {
            contentHubRepository.getHubCategoriesPagingDataFlow(selectedHub).cachedIn(viewModelScope)
        }

        ContentHubUiState.Content(
            selectedHub = selectedHub,
            hubNavType = hubNavType,
            contentHubs = contentHubs,
            categoriesPagingFlow = hubCategoriesPagingFlow
        ) as ContentHubUiState
    }.catch {
        // An exception ends the combined flow, so after this Error state nothing more is emitted
        // until reload restarts it.
        emit(ContentHubUiState.Error(it))
    }.restartableStateIn(viewModelScope, SharingStarted.Eagerly, ContentHubUiState.Loading)

    /**
     * A function that restarts the creation of the uiState StateFlow
     */
    fun reload() {
        // Restarting re-subscribes the upstream combine; the per-hub paging flows already cached
        // in the map are reused.
        uiState.restart()
    }

    fun getCategoryItems(collection: Collection): StateFlow<CardItemList> {

        // By using different keys for different hubs, we ensure that there is only ever 1 active StateFlow for each collection
        val key = ItemsSourceKey(userSelectedHub.value, collection)

        // Each new entry keeps collecting for 5 seconds after its last subscriber leaves, so a
        // briefly recomposed row keeps its data.
        return categoryItemsSourceMap.getOrPut(key) {
            val modifiers = LayoutModifiers(collection)
            val overlayAssets = collection.overlayAssets

            // Featured collections load a first page of 50 items, and all others load 11.
            val pageSize = if (collection.isFeatured) 50 else 11
            val itemsFlow = collectionItemsRepository.getItems(collection, 1, pageSize)

            // setting the maximum amount of loading cards depending on collection size
            val loadingCardCount = minOf(collection.itemsCount, 10)
            // Placeholder state of null cards: a collection with 25 items shows 10 loading cards,
            // and one with 3 items shows 3.
            val loadingList = CardItemList(listOf(), List(loadingCardCount) { null })

            // The product ids themselves are ignored; each change to them re-emits, which
            // recomputes every card's locked flag. An upstream error falls back to the loading
            // placeholders.
            itemsFlow.combine(productRepo.getUnlockedProductIds()) { items, _ /* products */ ->
                val loadedItems = items.mapIndexed { index, pair ->
                    val (item, playState) = pair
                    // The same context is kept for navigation and decides whether the card is
                    // drawn as locked.
                    val context = ItemContext(item, ContextParent.from(collection))

                    Pair(
                        context,
                        item.toCardItemState(
                            thumbnailType = collection.thumbnailType ?: ThumbnailType.DEFAULT,
                            progress = playState?.percentageViewed?.div(100f),
                            locked = context.isLocked,
                            overlayAsset = overlayAssets.getOrNull(index)?.thumbnails?.medium,
                            layoutModifiers = modifiers,
                        )
                    )
                }
                // Splits the pairs into two parallel lists, so index i in both refers to the same
                // item.
                CardItemList(
                    loadedItems.map { it.first },
                    loadedItems.map { it.second },
                )
            }.catch { emit(loadingList) }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Default)
                .stateIn(
                    scope = viewModelScope,
                    started = SharingStarted.WhileSubscribed(5_000),
                    initialValue = loadingList,
                )
        }
    }

    /**
     * The key text is "hubId_collectionId". With no hub selected the hub part becomes "null", so
     * the same collection gets a separate entry once a hub is chosen.
     */
    @JvmInline
    value class ItemsSourceKey private constructor(private val value: String) {
        constructor(hub: ContentHub?, collection: Collection) : this("${hub?.id}_${collection.id}")
    }
}
