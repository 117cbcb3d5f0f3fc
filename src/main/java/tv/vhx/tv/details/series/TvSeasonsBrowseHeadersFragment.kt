/*
 * Selects the series' stored season once the paged season headers arrive. An adapter observer runs
 * the selection on every change or insertion. The selection goes through only once, after the rows
 * first contain a header with a known series. The series id comes from the parent of the first
 * header row, and the stored season id is read from the preferences for that series.
 */
package tv.vhx.tv.details.series

import android.os.Bundle
import android.view.View
import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.ObjectAdapter
import tv.vhx.VHXApplication
import tv.vhx.tv.adapter.PagingObjectAdapter
import tv.vhx.tv.details.series.row.SeasonsBrowseHeaderRow

/** The seasons browser's season headers; when they first arrive, the series' stored season is selected. */
class TvSeasonsBrowseHeadersFragment : HeadersSupportFragment() {

    private var storedSeasonSelected = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a state restore the stored season is never applied, so the restored selection is
        // not overridden.
        storedSeasonSelected = savedInstanceState != null
        adapter?.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onChanged() = selectStoredSeason()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = selectStoredSeason()
        })
    }

    private fun selectStoredSeason() {
        val rows = (adapter as? PagingObjectAdapter<*>)?.items?.filterIsInstance<SeasonsBrowseHeaderRow>().orEmpty()
        val seriesId = rows.firstOrNull()?.itemContext?.parent?.id
        if (storedSeasonSelected || seriesId == null) return
        storedSeasonSelected = true
        val storedSeasonId = VHXApplication.preferences.getSelectedSeason(seriesId)
        val position = rows.indexOfFirst { it.itemContext.item.id == storedSeasonId }
        // Position 0 is selected by default, and a stored season that is not among the loaded rows
        // gives -1; both leave the selection as it is.
        if (position > 0) setSelectedPosition(position, false)
    }
}
