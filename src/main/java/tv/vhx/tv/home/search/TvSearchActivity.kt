/*
 * Runs site search as a Leanback search screen. The activity adds TvSearchFragment once, and the
 * fragment supplies its own rowsAdapter as the results. Every query change or submit cancels the
 * previous search job and launches a new one. A blank query clears the results; otherwise the
 * API's items are split by type into a Videos row and a Collections row, both added even when
 * empty.
 */
package tv.vhx.tv.home.search

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.tv.adapter.ItemsRowAdapter
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.ui.item.ItemContext

/** The TV search screen. */
class TvSearchActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TvSearchFragment()).commit()
        }
    }
}

/** Searches the site as the query changes: the videos found in row 0, the collections in row 1. */
class TvSearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider {
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    private var search: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSearchResultProvider(this)
        setOnItemViewSelectedListener(TvSearchOnItemViewSelectedListener(rowsAdapter))
        setOnItemViewClickedListener(OnItemViewClickedListener { _, item, _, _ ->
            (item as? CardItem.Item)?.let { ItemDetailsActivity.start(requireContext(), it.itemContext) }
        })
    }

    override fun getResultsAdapter(): ObjectAdapter = rowsAdapter

    override fun onQueryTextChange(newQuery: String): Boolean = search(newQuery)

    override fun onQueryTextSubmit(query: String): Boolean = search(query)

    private fun search(query: String): Boolean {
        // Cancelling first keeps an earlier, slower request from replacing the rows of a newer
        // query.
        search?.cancel()
        search = lifecycleScope.launch {
            // null marks a blank query (clear only). An empty list from a failed request still
            // yields two empty rows.
            val items = if (query.isBlank()) null else {
                runCatching { VimeoOTTApiClient.SiteApiClient().search(query).await().items }.getOrDefault(emptyList())
            }
            // Clearing before adding leaves exactly the rows of the latest search.
            rowsAdapter.clear()
            if (items != null) {
                listOf("Videos" to items.filterIsInstance<Video>(), "Collections" to items.filterIsInstance<Collection>())
                    .forEachIndexed { index, (title, found) ->
                        val cards = ItemsRowAdapter(CardPresenter.getInstance()).apply { addAll(0, found.map { CardItem.Item(ItemContext(it)) }) }
                        // Header ids follow the row order: 0 for Videos, 1 for Collections.
                        rowsAdapter.add(ListRow(HeaderItem(index.toLong(), title), cards))
                    }
            }
        }
        // Returning true tells the search fragment the query was handled.
        return true
    }
}
