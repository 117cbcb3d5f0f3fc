/*
 * Binds paged list entries to collection item rows. Only ListItem.Item entries are drawn; the diff
 * matches entries by their item's id and compares their contents by equality. Each row shows a
 * thumbnail and title, plus extras by kind: a collection's item count, or a video's description,
 * duration, live badge and thumbnail badges. Tapping the row opens the item details, and the
 * options button hands the item and the button itself to the callback.
 */
package tv.vhx.lists

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valrebex.player.ott.models.Item
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.getListThumbnailOrBlank
import tv.vhx.api.models.video.Video
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.databinding.CollectionItemLayoutBinding
import tv.vhx.ui.badge.ThumbnailBadgeBinder
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.ItemsPagingAdapter.ListItem
import tv.vhx.util.imaging.ImageHelper

/** A customer list's rows (collection_item_layout); the options button hands the row's item to [onOptions]. */
class UserListAdapter(private val onOptions: (ItemContext<Item>, View) -> Unit) :
    PagingDataAdapter<ListItem, UserListAdapter.ItemRowHolder>(ListItemDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemRowHolder(CollectionItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * Other entry kinds, and null placeholders, leave the holder as it was last bound.
     */
    override fun onBindViewHolder(holder: ItemRowHolder, position: Int) {
        (getItem(position) as? ListItem.Item)?.let { holder.bind(it.itemContext) }
    }

    inner class ItemRowHolder(private val binding: CollectionItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        private val badges = ThumbnailBadgeBinder(binding.thumbBadgeContainer, binding.firstBadge, binding.secondBadge)

        fun bind(itemContext: ItemContext<Item>) {
            val item = itemContext.item
            val video = item as? Video
            ImageHelper.load(binding.itemThumb, item.getListThumbnailOrBlank())
            binding.itemTitle.text = item.title
            // Items that are not collections get null, which clears any subtitle a recycled row
            // still held.
            binding.itemSubtitle.text = (item as? Collection)?.let {
                itemView.resources.getQuantityString(R.plurals.browse_items_count, it.itemsCount, it.itemsCount)
            }
            binding.itemDescription.text = video?.description
            // formatElapsedTime reads its argument as seconds, so 3725 shows as 1:02:05.
            binding.collectionItemDuration.text = video?.duration?.let(DateUtils::formatElapsedTime)
            binding.collectionItemProgress.isVisible = false
            binding.liveBadgeView.isVisible = video?.isLive == true
            badges.bind(video?.thumbnailBadges, 11f)
            itemView.setOnClickListener { ItemDetailsActivity.start(it.context, itemContext) }
            binding.collectionItemOptions.setOnClickListener { onOptions(itemContext, it) }
        }
    }

    private object ListItemDiff : DiffUtil.ItemCallback<ListItem>() {
        /**
         * Two entries that are both not Item give null ids on both sides, so they count as the
         * same item.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) =
            (oldItem as? ListItem.Item)?.itemContext?.item?.id == (newItem as? ListItem.Item)?.itemContext?.item?.id

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }
}
