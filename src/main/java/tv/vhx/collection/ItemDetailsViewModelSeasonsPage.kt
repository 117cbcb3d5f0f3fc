/*
 * Fetches one page of a series' seasons by building a collection paging source for the series and
 * keeping only its Collection entries.
 */
package tv.vhx.collection

import androidx.paging.PagingSource
import com.valrebex.player.ott.models.Item
import tv.vhx.api.models.collection.Collection
import tv.vhx.tv.itemsgrid.ItemsPagingSourceFactory

internal suspend fun ItemDetailsViewModel.loadSeasonsPage(series: Item, loadSize: Int): List<Collection> {
    val contentType = ItemsPagingSourceFactory.ContentType.Collection(series.id)
    val pagingSource = ItemsPagingSourceFactory(contentType).create()
    val result = pagingSource.load(PagingSource.LoadParams.Refresh(1, loadSize, false))
    // Any result other than a Page, such as an error or an invalid result, yields an empty list.
    return (result as? PagingSource.LoadResult.Page)?.data.orEmpty().filterIsInstance<Collection>()
}
