/*
 * Builds the details-screen rows for a movie collection by loading through
 * TvSingleVideosRowsPagingSource and reshaping its first row into at most two rows. The first is a
 * header-less row holding the first card whose item is an OttVideo. The second is a row titled
 * with the extras header string, holding the remaining cards. Refresh keys are delegated to the
 * wrapped source. Non-page results, and pages whose first row is not a ListRow, pass through
 * unchanged.
 */
package tv.vhx.tv.details.data

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row
import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.valrebex.player.ott.models.video.OttVideo

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.tv.adapter.ItemsRowAdapter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem

class TvMovieRowPagingSource(val movie: Collection) : PagingSource<Int, Row>() {
    private val wrappedSource = TvSingleVideosRowsPagingSource(movie)
    
    override fun getRefreshKey(state: PagingState<Int, Row>): Int? {
        return wrappedSource.getRefreshKey(state)
    }
    
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Row> {
        return when (val result = wrappedSource.load(params)) {
            is LoadResult.Page -> {
                val listRow = result.data.firstOrNull()
                when (listRow) {
                    is ListRow -> {
                        // Assumes the wrapped row is backed by an ArrayObjectAdapter; any other
                        // adapter type makes this cast throw.
                        val containerAdapter = listRow.adapter as ArrayObjectAdapter
                        val containerLists = containerAdapter.unmodifiableList<CardItem>()
                        // Only the first matching card is featured; cards that are not
                        // CardItem.Item, or that hold a non-video item, go to the extras.
                        val featuredItem = containerLists.find { (it as? CardItem.Item)?.itemContext?.item is OttVideo }
                        
                        // Sized for the featured and extras rows. Both keys are null, so this
                        // rebuilt page is the only one loaded.
                        LoadResult.Page(data = ArrayList<Row>(2).apply {
                            if (featuredItem != null) {
                                val featuredItemAdapter = ItemsRowAdapter(CardPresenter.getInstance()).apply {
                                    add(featuredItem)
                                }
                                // Row id 0 and no header item, so the featured card shows without
                                // a title.
                                add(ListRow(0L, null, featuredItemAdapter))
                            }

                            val extrasTitle = VHXApplication.context.getString(R.string.item_details_extra_header_text)
                            // Drops every card equal to the featured one; an empty remainder
                            // becomes null so that no extras row is added.
                            val containerItems = containerLists.filter { it != featuredItem }
                                .ifEmpty { null }
                            
                            if (containerItems != null) {
                                val containerAdapter = ItemsRowAdapter(CardPresenter.getInstance()).apply {
                                    addAll(0, containerItems)
                                }
                                // The HeaderItem id 1 also becomes this row's id.
                                add(ListRow(HeaderItem(1, extrasTitle), containerAdapter))
                            }
                        }, prevKey = null, nextKey = null)
                    }
                    else -> result
                }
            }
            else -> result
        }
    }
}
