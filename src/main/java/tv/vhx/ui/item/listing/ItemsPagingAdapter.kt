package tv.vhx.ui.item.listing

import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.header.ItemsListHeader

/** The rows of an item list. */
class ItemsPagingAdapter {

    sealed class ListItem {
        data class Item(val itemContext: ItemContext<com.valrebex.player.ott.models.Item>) : ListItem()
        data class Header(val header: ItemsListHeader) : ListItem()
    }
}
