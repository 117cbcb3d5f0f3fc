package tv.vhx.tv.details.series.row

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.Row
import tv.vhx.api.models.collection.Collection
import tv.vhx.ui.item.ItemContext

/** A season in the seasons browser's headers, titled by the season. */
data class SeasonsBrowseHeaderRow(val itemContext: ItemContext<Collection>) :
    Row(HeaderItem(itemContext.item.id, itemContext.item.title))
