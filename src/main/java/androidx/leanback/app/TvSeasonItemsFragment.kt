/*
 * Shows one season's items as a four-column grid of cards that load page by page as the user
 * scrolls. Everything is set up in onCreate from the arguments newInstance writes: the season's
 * ItemContext and its number. A Pager streams pages of the collection's items. Each item is
 * wrapped with the season as its parent, and the resulting PagingData is submitted to the adapter
 * the grid shows. A click on an item card opens its details screen.
 */
package androidx.leanback.app

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.SinglePresenterSelector
import androidx.leanback.widget.VerticalGridPresenter
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.map
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.tv.adapter.PagingObjectAdapter
import tv.vhx.tv.itemsgrid.ItemsPagingSourceFactory
import tv.vhx.tv.presenter.CardPresenter
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext

/** One season's items as a grid of cards. Showing it keeps the season as its series' selection. */
class TvSeasonItemsFragment : VerticalGridSupportFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val season = requireArguments().getSerializable(ITEM_CONTEXT_EXTRA) as ItemContext<Collection>
        // The selection is saved only when the season has a parent series; a season without one
        // saves nothing.
        season.parent?.let { VHXApplication.preferences.saveSelectedSeason(it.id, season.item.id) }
        // With no title the season number is shown as text: title null and number 3 gives "3".
        title = season.item.title ?: requireArguments().getInt(SEASON_NUMBER_EXTRA).toString()
        gridPresenter = VerticalGridPresenter().apply { numberOfColumns = COLUMNS }
        val items = PagingObjectAdapter<CardItem>().apply { presenterSelector = SinglePresenterSelector(CardPresenter.getInstance()) }
        adapter = items
        // Only CardItem.Item cards open details; any other card kind is ignored.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            (item as? CardItem.Item)?.let { ItemDetailsActivity.open(requireContext(), it.itemContext) }
        }
        // Built once and shared by the items of every page.
        val parent = ContextParent.from(season.item)
        // The collection is tied to the fragment's lifecycle and is cancelled with it.
        lifecycleScope.launch {
            // Pages hold 20 items, and the first load is also 20 rather than the library's larger
            // default. No placeholders are used, so the grid grows only as pages arrive.
            Pager(PagingConfig(PAGE_SIZE, enablePlaceholders = false, initialLoadSize = PAGE_SIZE)) {
                // This lambda runs for each new paging source, for example after the previous one
                // is invalidated.
                ItemsPagingSourceFactory(ItemsPagingSourceFactory.ContentType.Collection(season.item.id)).create()
            }.flow.collectLatest { pagingData ->
                items.submitData(pagingData.map { CardItem.Item(ItemContext(it, parent)) })
            }
        }
    }

    companion object {
        private const val ITEM_CONTEXT_EXTRA = "item_context_extra"
        private const val SEASON_NUMBER_EXTRA = "season_number_extra"
        private const val COLUMNS = 4
        private const val PAGE_SIZE = 20

        /**
         * The ItemContext is stored as a Serializable, which is how onCreate reads it back.
         */
        fun newInstance(itemContext: ItemContext<Collection>, seasonNumber: Int) = TvSeasonItemsFragment().apply {
            arguments = bundleOf(ITEM_CONTEXT_EXTRA to itemContext, SEASON_NUMBER_EXTRA to seasonNumber)
        }
    }
}
