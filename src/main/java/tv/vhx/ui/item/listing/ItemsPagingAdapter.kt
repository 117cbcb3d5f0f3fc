/*
 * Backs an item list with PagingDataAdapter. A header row shows a title, and item rows show item
 * titles. Each row is a plain padded TextView. Only item rows are clickable, and a click passes
 * their ItemContext to onItemClicked. Rows are compared with DIFF when new paging data arrives.
 */
package tv.vhx.ui.item.listing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.header.ItemsListHeader

/** The rows of an item list: its header (the details' title), then one row an item, which [onItemClicked] opens. */
class ItemsPagingAdapter(private val onItemClicked: (ItemContext<com.valrebex.player.ott.models.Item>) -> Unit) :
    PagingDataAdapter<ItemsPagingAdapter.ListItem, ItemsPagingAdapter.ViewHolder>(DIFF) {

    /**
     * Header and item rows share one view type and differ only in the title shown and whether a
     * click is handled.
     */
    sealed class ListItem {
        data class Item(val itemContext: ItemContext<com.valrebex.player.ott.models.Item>) : ListItem()
        data class Header(val header: ItemsListHeader) : ListItem()
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The 12dp padding is turned into pixels and truncated. For example, a density of 2.0
         * gives 24px on each side.
         */
        val padding = (parent.resources.displayMetrics.density * ROW_PADDING_DP).toInt()
        return ViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a placeholder that isn't loaded yet. That is handled below as
        // an empty row.
        val listItem = getItem(position)
        holder.textView.text = when (listItem) {
            is ListItem.Header -> when (val header = listItem.header) {
                is ItemsListHeader.SortListHeader -> header.collection.title
                is ItemsListHeader.SimpleListHeader -> header.item.title
            }
            is ListItem.Item -> listItem.itemContext.item.title
            // A placeholder gets null text, clearing any title left from this holder's earlier
            // row.
            null -> null
        }
        // The listener is reset on every bind, even to null. A recycled holder that showed an item
        // must not keep opening that item from a header or placeholder.
        holder.textView.setOnClickListener(if (listItem is ListItem.Item) View.OnClickListener { onItemClicked(listItem.itemContext) } else null)
    }

    private companion object {
        const val ROW_PADDING_DP = 12

        val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            // Identity is full equality, so a row whose fields change counts as a different row,
            // removed and inserted rather than updated in place.
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
        }
    }
}
