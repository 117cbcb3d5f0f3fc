/*
 * Turns Leanback focus changes into analytics events. Focusing anything other than a content card
 * sends a focus-out event. Focusing a card sends a focus-in event with the card's video id, its
 * 1-based row and column, a section name, and the 1-based index of its row in the rows adapter.
 * The two factories choose the mode: in list mode the card is looked up in the focused ListRow's
 * adapter and the row in the rows adapter. In grid mode there is no rows adapter, so a flat index
 * is split into row and column by the column count.
 */
package tv.vhx.tv

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.tv.presenter.CardPresenter.CardItem

/**
 * Custom [OnItemViewSelectedListener] implementation that logs analytics events.
 */
class AnalyticsOnItemViewSelectedListener private constructor(
    private val screen: Screen,
    private val rowsAdapter: ObjectAdapter?,
    private val itemAdapterProvider: (Row?) -> ObjectAdapter?,
    private val sectionProvider: (row: Row?, item: CardItem.Item) -> String?,
    private val columnCount: Int = -1
) : OnItemViewSelectedListener {

    companion object {
        private val DEFAULT_ITEM_ADAPTER_PROVIDER: (Row?) -> ObjectAdapter? = { row ->
            (row as? ListRow)?.adapter
        }
        
        /**
         * Uses the row header's name unless it is null or blank, then falls back to the name of
         * the item's parent in its context; the result is null when neither exists.
         */
        private val DEFAULT_SECTION_PROVIDER: (row: Row?, item: CardItem.Item) -> String? = { row, item ->
            row?.headerItem?.name?.takeIf { it.isNotBlank() } ?: item.itemContext.parent?.name
        }
        
        fun forListItems(
            screen: Screen,
            rowsAdapter: ObjectAdapter,
            sectionProvider: (row: Row?, item: CardItem.Item) -> String? = DEFAULT_SECTION_PROVIDER
        ) = AnalyticsOnItemViewSelectedListener(
            screen = screen,
            rowsAdapter = rowsAdapter,
            itemAdapterProvider = DEFAULT_ITEM_ADAPTER_PROVIDER,
            sectionProvider = sectionProvider
        )
        
        fun forGridItems(
            screen: Screen,
            gridColumnCount: Int,
            itemAdapterProvider: () -> ObjectAdapter?,
            sectionProvider: (CardItem.Item) -> String?
        ): AnalyticsOnItemViewSelectedListener {
            // Grid mode divides and takes the remainder by this count, so zero or negative values
            // are refused here; the list factory's -1 default is what marks list mode.
            if (gridColumnCount <= 0) {
                throw IllegalArgumentException("columnCountInGrid must be positive for grid items.")
            } else {
                return AnalyticsOnItemViewSelectedListener(
                    screen = screen,
                    rowsAdapter = null,
                    itemAdapterProvider = { itemAdapterProvider() },
                    sectionProvider = { _, item -> sectionProvider(item) },
                    columnCount = gridColumnCount
                )
            }
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (item !is CardItem.Item) {
            AnalyticsClient.sendEvent(
                eventType = PlatformEventType.CONTENT_FOCUS_OUT,
                screen = screen
            )
        } else {
            // Finds the card's index by a linear equality scan of the adapter the provider returns
            // for this row; the result is -1 when the card is absent or there is no adapter.
            val columnPosition = itemAdapterProvider(row)?.let {
                val count = it.size()
                var columnPos = -1
                for (i in 0 until count) {
                    if (it.get(i) == item) {
                        columnPos = i
                        break
                    }
                }
                columnPos
            } ?: -1
            
            // Matches rows by id rather than by identity; the index stays 0 when no row matches,
            // and also in grid mode, where there is no rows adapter.
            val rowPosition = if (rowsAdapter != null && row is ListRow) {
                val id = row.id
                val count = rowsAdapter.size()
                var rowPos = 0
                for (i in 0 until count) {
                    val adapterRow = rowsAdapter.get(i) as? Row
                    if (adapterRow?.id == id) {
                        rowPos = i
                        break
                    }
                }
                rowPos
            } else {
                0
            }
            
            // Grid example: with columnCount 4, flat index 9 gives row 2 and column 1, which are
            // sent as row 3 and column 2. List mode (-1) fixes the row at 0 and uses the index as
            // the column.
            val (rowNumber, colNumber) = when {
                columnCount < 0 -> Pair(0, columnPosition)
                columnCount > 0 -> Pair(columnPosition / columnCount, columnPosition % columnCount)
                else -> Pair(0, 0)
            }
            
            val section = sectionProvider(row, item)
            
            // Every position is 0-based until here, and one is added to each before sending.
            AnalyticsClient.sendEvent(
                eventType = PlatformEventType.CONTENT_FOCUS_IN,
                screen = screen,
                videoId = item.itemContext.item.id,
                row = rowNumber + 1,
                column = colNumber + 1,
                section = section,
                rowPositionOfSection = rowPosition + 1
            )
        }
    }
}
