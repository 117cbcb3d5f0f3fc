package tv.vhx.ui.item.listing.header

import com.valrebex.player.ott.models.Item
import tv.vhx.api.models.collection.Collection

/** The header shown above an item list: the item's details, for a collection with sorting. */
sealed class ItemsListHeader {
    data class SortListHeader(val collection: Collection, val showSort: Boolean) : ItemsListHeader()
    data class SimpleListHeader(val item: Item) : ItemsListHeader()
}
