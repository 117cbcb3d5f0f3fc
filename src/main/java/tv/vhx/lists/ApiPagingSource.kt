package tv.vhx.lists

import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import tv.vhx.api.response.ItemsPage

/** Pages of a paged API list, fetched by [fetch] (page from 1, page size). */
class ApiPagingSource<T : Any>(private val fetch: suspend (page: Int, perPage: Int) -> ItemsPage<T>) : PagingSource<Int, T>() {

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> = try {
        val page = fetch(params.key ?: 1, params.loadSize)
        LoadResult.Page(page.items, null, page.nextPage)
    } catch (e: Exception) {
        LoadResult.Error(e)
    }

    companion object {
        /** Every load asks for one page of this size, so page numbers stay in step with the API's. */
        val config = PagingConfig(pageSize = 20, initialLoadSize = 20)
    }
}
