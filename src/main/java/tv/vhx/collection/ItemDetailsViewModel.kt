package tv.vhx.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.valrebex.player.ott.models.Item
import com.valrebex.player.ott.models.video.OttVideo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.tv.itemsgrid.ItemsPagingSourceFactory
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.ItemsPagingAdapter
import tv.vhx.ui.item.listing.header.ItemsListHeader
import tv.vhx.ui.item.listing.insertListHeader
import tv.vhx.ui.item.listing.toListItemPagingData
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters
import tv.vhx.util.Device

/**
 * The state of an item's details: the item with its purchase, the call-to-actions, and the list of
 * its contents (a collection's items, or a series' selected season's items) under its header. Its
 * loaders are the extensions in this package; [loadItemContext] starts on creation.
 */
class ItemDetailsViewModel(
    val itemContext: ItemContext<Item>,
    /** From the deep link that opened the details, if any; its season is a zero-based index. */
    internal var deepLinkParameters: DeepLinkParameters? = null,
) : ViewModel() {

    enum class CallToAction { Play }

    data class ItemDetailsViewState(val item: Item, val purchaseInfo: PurchaseInfo? = null)

    /** On TV the details stand above the content, so the list carries no details header. */
    val includeDetailsSection = !Device.isTv()

    internal val itemsListPagingSourceFactory = ItemsPagingSourceFactory(null)
    private var listParent: ContextParent? = null

    internal val _itemListHeader = MutableStateFlow<ItemsListHeader?>(null)
    val itemListHeader: StateFlow<ItemsListHeader?> get() = _itemListHeader

    internal val _isLoadingContent = MutableStateFlow(true)
    val isLoadingContent: StateFlow<Boolean> get() = _isLoadingContent

    private val _viewState = MutableStateFlow<ItemDetailsViewState?>(null)
    val viewState: StateFlow<ItemDetailsViewState?> get() = _viewState

    private val _callToActions = MutableStateFlow<List<CallToAction>>(emptyList())
    val callToActions: StateFlow<List<CallToAction>> get() = _callToActions

    private val _selectedSeasonId = MutableStateFlow<Long?>(null)
    val selectedSeason: StateFlow<Long?> get() = _selectedSeasonId

    /** The series' season whose items are listed; also kept as the series' stored selection. */
    internal var selectedSeasonId: Long?
        get() = _selectedSeasonId.value
        set(value) {
            value?.let { seasonId ->
                val series = itemContext.item
                VHXApplication.preferences.saveSelectedSeason(series.id, seasonId)
                listParent = ContextParent.Collection.Other(seasonId, null, CollectionType.SEASON, ContextParent.Collection.Series(series.id, series.title))
                itemsListPagingSourceFactory.contentType = ItemsPagingSourceFactory.ContentType.Collection(seasonId)
                itemsListPagingSourceFactory.invalidate()
            }
            _selectedSeasonId.value = value
            _isLoadingContent.value = false
        }

    /** The list's rows: the header (read when each generation of the list starts), then the items. */
    val items: Flow<PagingData<ItemsPagingAdapter.ListItem>> =
        Pager(PagingConfig(PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE)) {
            itemsListPagingSourceFactory.create()
        }.flow.map {
            it.toListItemPagingData(listParent).insertListHeader(_itemListHeader.value, showHeaderOnEmptyState = true)
        }.cachedIn(viewModelScope)

    /** Shows [item], lists a collection's items (a series lists its selected season's) and loads its purchase. */
    internal fun updateItemDetailsViewState(item: Item) {
        _viewState.value = ItemDetailsViewState(item)
        if (item is Collection && item.type != CollectionType.SERIES) {
            listParent = ContextParent.from(item)
            itemsListPagingSourceFactory.contentType = ItemsPagingSourceFactory.ContentType.Collection(item.id)
        }
        viewModelScope.launch {
            _viewState.value = ItemDetailsViewState(item, loadPurchaseInfo(this, item))
        }
    }

    internal suspend fun loadSeasons(series: Item): List<Collection> = loadSeasonsPage(series, SEASONS_PAGE_SIZE)

    /** A video can be played from its details; the content has then loaded. */
    internal fun loadCallToActions(item: Item) {
        _callToActions.value = if (item is OttVideo) listOf(CallToAction.Play) else emptyList()
        _isLoadingContent.value = false
    }

    init {
        viewModelScope.launch { loadItemContext(this, itemContext) }
    }

    private companion object {
        const val PAGE_SIZE = 20
        const val SEASONS_PAGE_SIZE = 50
    }
}
