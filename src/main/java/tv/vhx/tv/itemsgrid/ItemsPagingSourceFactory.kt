package tv.vhx.tv.itemsgrid

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.reactive.awaitFirst
import tv.vhx.api.client.VimeoOTTApiClient

/**
 * Makes the paging sources of an items list. Keys are page numbers from 1 and each load asks for
 * loadSize items, so a pager using it keeps its initial load size equal to its page size.
 */
class ItemsPagingSourceFactory(var contentType: ContentType?) {

    /** What the list holds; with none, every load is an empty last page. */
    sealed class ContentType {
        data class Collection(val id: Long) : ContentType()
    }

    private var current: PagingSource<Int, Item>? = null

    fun create(): PagingSource<Int, Item> = ItemsPagingSource(contentType).also { current = it }

    /** Makes the list made from the last source load again, from a new source of the current content type. */
    fun invalidate() {
        current?.invalidate()
    }

    private class ItemsPagingSource(private val contentType: ContentType?) : PagingSource<Int, Item>() {

        override fun getRefreshKey(state: PagingState<Int, Item>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Item> {
            val collection = contentType as? ContentType.Collection ?: return LoadResult.Page(emptyList(), null, null)
            val page = params.key ?: 1
            return try {
                val result = VimeoOTTApiClient.SiteApiClient().collection(collection.id).items(page, params.loadSize).awaitFirst()
                LoadResult.Page(result.items, prevKey = null, nextKey = result.nextPage)
            } catch (exception: Exception) {
                LoadResult.Error(exception)
            }
        }
    }
}
