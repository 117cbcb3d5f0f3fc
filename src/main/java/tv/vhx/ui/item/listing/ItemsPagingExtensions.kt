/*
 * Turns paged items into adapter list rows, then can place one header row at the top of the list.
 */
package tv.vhx.ui.item.listing

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.valrebex.player.ott.models.Item
import tv.vhx.ui.item.ContextParent
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.header.ItemsListHeader

/**
 * Wraps each raw item with the given parent, so all rows in this page share one context parent.
 */
fun PagingData<Item>.toListItemPagingData(contextParent: ContextParent? = null): PagingData<ItemsPagingAdapter.ListItem> {
    return map {
        ItemsPagingAdapter.ListItem.Item(ItemContext(it, contextParent))
    }
}

fun PagingData<ItemContext<Item>>.toListItemPagingData(): PagingData<ItemsPagingAdapter.ListItem> {
    return map {
        ItemsPagingAdapter.ListItem.Item(it)
    }
}

fun PagingData<ItemsPagingAdapter.ListItem>.insertListHeader(
    listHeader: ItemsListHeader?,
    showHeaderOnEmptyState: Boolean = false
): PagingData<ItemsPagingAdapter.ListItem> {
    // The lambda sees every adjacent pair, plus the list start, where before is null. The header
    // goes only at the start. On an empty list, after is also null, so the header shows only when
    // showHeaderOnEmptyState is true.
    return insertSeparators { before, after ->
        if (listHeader != null
            && before == null && (showHeaderOnEmptyState || after != null)
        ) {
            ItemsPagingAdapter.ListItem.Header(listHeader)
        } else {
            null
        }
    }
}
