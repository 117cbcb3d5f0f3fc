/*
 * Forwards item selections in search results to an analytics listener for Screen.SEARCH, which
 * also gets a lambda that names each row by its position in the rows adapter.
 */
package tv.vhx.tv.home.search

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import tv.vhx.api.analytics.Screen
import tv.vhx.tv.AnalyticsOnItemViewSelectedListener

class TvSearchOnItemViewSelectedListener(
    rowsAdapter: ArrayObjectAdapter
) : OnItemViewSelectedListener {

    /**
     * The row name is derived from the row position in the search results:
     * 0 for videos, and 1 for collections.
     */
    private val analyticsListener = AnalyticsOnItemViewSelectedListener.forListItems(Screen.SEARCH, rowsAdapter) { row, _ ->
        when (rowsAdapter.indexOf(row)) {
            // The position is looked up at selection time, so reordering rows changes the name;
            // any index other than 0 or 1, including -1 for a row not in the adapter, gives null.
            0 -> "Videos"
            1 -> "Collections"
            else -> null
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        analyticsListener.onItemSelected(itemViewHolder, item, rowViewHolder, row)
    }
}
