/*
 * Forwards every item selection in the library rows to an analytics listener built for
 * Screen.LIBRARY over the same rows adapter, adding nothing of its own.
 */
package tv.vhx.tv.home.library

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import tv.vhx.api.analytics.Screen
import tv.vhx.tv.AnalyticsOnItemViewSelectedListener

class TvLibraryOnItemViewSelectedListener(
    rowsAdapter: ArrayObjectAdapter
) : OnItemViewSelectedListener {

    /**
     * Built once and bound to the adapter given at construction.
     */
    private val analyticsListener = AnalyticsOnItemViewSelectedListener.forListItems(Screen.LIBRARY, rowsAdapter)

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        analyticsListener.onItemSelected(itemViewHolder, item, rowViewHolder, row)
    }
}
