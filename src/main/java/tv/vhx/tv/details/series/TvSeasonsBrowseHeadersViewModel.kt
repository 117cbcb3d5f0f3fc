/*
 * Pages a series' children from the collection items source and keeps only the Collection items.
 * Each one is wrapped in a header row whose context parent is the series. cachedIn shares the
 * paged stream in viewModelScope, so collecting it again, as after a configuration change, reuses
 * the loaded pages instead of reloading. The Factory exists to pass the series id and name into
 * the constructor.
 */
package tv.vhx.tv.details.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tv.vhx.api.models.collection.Collection
import tv.vhx.tv.details.series.row.SeasonsBrowseHeaderRow
import tv.vhx.tv.itemsgrid.ItemsPagingSourceFactory
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext

/** The seasons of a series, paged, as the seasons browser's headers. */
class TvSeasonsBrowseHeadersViewModel(seriesId: Long, collectionName: String?) : ViewModel() {

    private val series = ContextParent.Collection.Series(seriesId, collectionName)

    val seasonHeaderRows: Flow<PagingData<SeasonsBrowseHeaderRow>> =
        Pager(PagingConfig(PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE)) {
            ItemsPagingSourceFactory(ItemsPagingSourceFactory.ContentType.Collection(seriesId)).create()
        }.flow.map { pagingData ->
            pagingData.filter { it is Collection }.map { SeasonsBrowseHeaderRow(ItemContext(it as Collection, series)) }
        }.cachedIn(viewModelScope)

    class Factory(private val seriesId: Long, private val collectionName: String?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TvSeasonsBrowseHeadersViewModel(seriesId, collectionName) as T
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
