/*
 * Wraps the items paging source of one collection and turns each loaded page into a single
 * leanback ListRow. Each page of items becomes one row of cards, headed by the collection's id and
 * title. Page keys, errors and invalidation pass through unchanged from the inner source.
 */
package tv.vhx.tv.details.data

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Row
import androidx.paging.PagingSource
import androidx.paging.PagingState
import tv.vhx.api.models.collection.Collection
import tv.vhx.tv.adapter.ItemsRowAdapter
import tv.vhx.tv.itemsgrid.ItemsPagingSourceFactory
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext

/** A collection's items as leanback rows of cards under the collection's title: one row a page. */
class TvSingleVideosRowsPagingSource(val collection: Collection) : PagingSource<Int, Row>() {

    private val itemsSource = ItemsPagingSourceFactory(ItemsPagingSourceFactory.ContentType.Collection(collection.id)).create()

    /**
     * With a null key, a refresh starts again from the first page instead of near the position
     * last viewed.
     */
    override fun getRefreshKey(state: PagingState<Int, Row>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Row> {
        return when (val result = itemsSource.load(params)) {
            is LoadResult.Page -> {
                val parent = ContextParent.from(collection)
                val adapter = ItemsRowAdapter(CardPresenter.getInstance()).apply {
                    addAll(0, result.data.map { CardItem.Item(ItemContext(it, parent)) })
                }
                // Every row gets the same header id and title, so a collection several pages long
                // shows several rows under one name.
                LoadResult.Page(listOf(ListRow(HeaderItem(collection.id, collection.title), adapter)), result.prevKey, result.nextKey)
            }
            is LoadResult.Error -> LoadResult.Error(result.throwable)
            is LoadResult.Invalid -> LoadResult.Invalid()
        }
    }
}
