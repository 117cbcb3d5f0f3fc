/*
 * Fills one pager page of the browse with category rows taken from the BrowseViewModel shared with
 * the hosting fragment. It first looks up its hub by the index in its arguments, then feeds the
 * selected hub's category paging data into an outer paging adapter. Each bound row starts its own
 * collection of that category's cards. A card opens the item's details on click and offers My List
 * or Download on long press.
 */
package tv.vhx.browse

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.getListThumbnailOrBlank
import tv.vhx.api.models.video.Video
import tv.vhx.collection.ItemDetailsActivity
import tv.vhx.controllers.ItemActionsController
import tv.vhx.controllers.ItemActionsController.Action
import tv.vhx.databinding.BrowseItemBinding
import tv.vhx.databinding.FragmentBrowseContentBinding
import tv.vhx.lists.offline.OfflineDownloads
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.data.CollectionInfo
import tv.vhx.tv.home.explore.ui.BrowseViewModel
import tv.vhx.tv.home.explore.ui.BrowseViewModelFactory
import tv.vhx.tv.home.explore.ui.CardItemList
import tv.vhx.ui.badge.ThumbnailBadgeBinder
import tv.vhx.ui.compose.CardItemState
import tv.vhx.ui.item.ItemContext
import tv.vhx.util.imaging.ImageHelper

/** A hub's page of the browse: a row of cards per category, pull to refresh. */
class BrowseContentFragment : Fragment() {

    /**
     * The model is scoped to the parent fragment, so every hub page and the fragment that hosts
     * the pager share one BrowseViewModel and see the same selected hub.
     */
    private val model: BrowseViewModel by viewModels({ requireParentFragment() }) { BrowseViewModelFactory }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBrowseContentBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentBrowseContentBinding.bind(view)
        val rows = CategoryRowsAdapter()
        binding.browseList.layoutManager = LinearLayoutManager(context)
        binding.browseList.adapter = rows
        // Pull to refresh reloads the category paging data through the adapter itself.
        binding.refreshLayout.setOnRefreshListener { rows.refresh() }
        // The spinner follows the refresh load state, so it also shows during the first load and
        // stops when a load ends, whether it succeeded or failed.
        rows.addLoadStateListener { binding.refreshLayout.isRefreshing = it.refresh is LoadState.Loading }
        viewLifecycleOwner.lifecycleScope.launch {
            // The view model pages the selected hub's categories: this page shows its hub's once it is selected.
            // A page restored in a new process waits for the hubs to load again.
            val contents = model.uiState.filterIsInstance<ContentHubUiState.Content>()
            // Only the first Content state is used to find the hub. An index outside the hub list
            // ends the coroutine and leaves the page empty.
            val hub = contents.first().contentHubs.getOrNull(requireArguments().getInt(HUB_INDEX)) ?: return@launch
            // Only states in which this page's hub is the selected one pass. distinctUntilChanged
            // restarts collection only when the paging flow object changes, and collectLatest
            // cancels the previous flow's collection before it submits from the new one.
            contents.filter { it.selectedHub == hub }
                .map { it.categoriesPagingFlow }.distinctUntilChanged()
                .collectLatest { categories -> categories.collectLatest(rows::submitData) }
        }
    }

    /** A category: its title over a row of its items' cards. */
    private inner class CategoryRowsAdapter : PagingDataAdapter<CollectionInfo, CategoryRowHolder>(CategoryDiff) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CategoryRowHolder(parent)
        override fun onBindViewHolder(holder: CategoryRowHolder, position: Int) {
            // A null item at this position is left unbound.
            getItem(position)?.let { holder.bind(it.collection) }
        }
    }

    /**
     * The row's view is built in code: a vertical LinearLayout holding the title above a
     * horizontal RecyclerView of cards.
     */
    private inner class CategoryRowHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context)) {
        private val title = TextView(parent.context)
        private val cells = CellsAdapter()
        /**
         * The coroutine that streams the bound category's cards; it is replaced on every bind.
         */
        private var loading: Job? = null

        init {
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.VERTICAL
                addView(title)
                addView(RecyclerView(context).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = cells
                })
            }
        }

        fun bind(category: Collection) {
            title.text = category.title
            // Cancelling first stops a recycled holder from receiving cards of the category it
            // showed before.
            loading?.cancel()
            // The job runs in the view lifecycle scope, so it lasts until it is cancelled here or
            // the fragment's view is destroyed; detaching the holder does not stop it.
            loading = viewLifecycleOwner.lifecycleScope.launch {
                model.getCategoryItems(category).collect { cells.show(category.title, it) }
            }
        }
    }

    private class CellsAdapter : RecyclerView.Adapter<BrowseItemHolder>() {
        private var categoryTitle: String? = null
        private var items = CardItemList(emptyList(), emptyList())

        /**
         * Each emission replaces the whole row, so every card is rebound.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun show(categoryTitle: String?, items: CardItemList) {
            this.categoryTitle = categoryTitle
            this.items = items
            notifyDataSetChanged()
        }

        /**
         * The count comes from the contexts. The card states may be fewer, which is why they are
         * read with getOrNull when binding.
         */
        override fun getItemCount() = items.contexts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BrowseItemHolder(BrowseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: BrowseItemHolder, position: Int) =
            holder.bind(items.contexts[position], items.cardStates.getOrNull(position), categoryTitle)
    }

    /**
     * A card: thumbnail with its overlay and badges, title, item count or duration, watched progress; a long
     * press offers My List and, for a video, Download.
     */
    private class BrowseItemHolder(private val binding: BrowseItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val badges = ThumbnailBadgeBinder(binding.thumbBadgeContainer, binding.firstBadge, binding.secondBadge)

        fun bind(itemContext: ItemContext<Item>, state: CardItemState?, categoryTitle: String?) {
            val item = itemContext.item
            val video = item as? Video
            ImageHelper.load(binding.browseCellThumbnail, item.getListThumbnailOrBlank())
            // Without an overlay URL an empty string is loaded into the overlay view.
            ImageHelper.load(binding.browseCellThumbnailOverlay, state?.overlayUrl.orEmpty())
            binding.browseCellContinueProgress.isVisible = state?.progress != null
            // The progress is a fraction scaled to the bar: 0.42f shows as 42. Without progress
            // the bar is hidden and set to 0.
            binding.browseCellContinueProgress.progress = ((state?.progress ?: 0f) * 100).toInt()
            binding.browseCellTitle.text = item.title
            // Only a collection gets a subtitle, its pluralized item count; any other item sets it
            // to null, which clears text left by a recycled card.
            binding.browseCellSubtitle.text = (item as? Collection)?.let {
                itemView.resources.getQuantityString(R.plurals.browse_items_count, it.itemsCount, it.itemsCount)
            }
            // DateUtils reads seconds, so a duration of 3725 shows as 1:02:05; an item without a
            // duration clears the text.
            binding.browseCellDuration.text = video?.duration?.let(DateUtils::formatElapsedTime)
            binding.liveBadgeView.isVisible = video?.isLive == true
            badges.bind(video?.thumbnailBadges, 11f)
            itemView.setOnClickListener { ItemDetailsActivity.start(it.context, itemContext) }
            // Download is offered only when the item is a Video, so the non-null assertion in the
            // Download branch holds.
            itemView.setOnLongClickListener { cell ->
                val options = listOfNotNull(
                    Action.MY_LIST to R.string.item_action_add_my_list,
                    video?.let { Action.DOWNLOAD to R.string.item_action_download },
                )
                ItemActionsController.showOptions(cell, *options.toTypedArray()) { action ->
                    when (action) {
                        Action.MY_LIST -> addToMyList(item.id)
                        Action.DOWNLOAD -> OfflineDownloads.current.download(video!!, categoryTitle)
                    }
                }
                // Returning true consumes the long press.
                true
            }
        }

        private fun addToMyList(itemId: Long) {
            // With no lifecycle owner on the view tree nothing is launched. runCatching drops any
            // failure, so the card shows no error.
            itemView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                runCatching { ItemActionsController.setInMyList(itemId, true) }
            }
        }
    }

    private object CategoryDiff : DiffUtil.ItemCallback<CollectionInfo>() {
        /**
         * Rows are the same category when their collection ids match; their contents are compared
         * with equals.
         */
        override fun areItemsTheSame(oldItem: CollectionInfo, newItem: CollectionInfo) = oldItem.collection.id == newItem.collection.id
        override fun areContentsTheSame(oldItem: CollectionInfo, newItem: CollectionInfo) = oldItem == newItem
    }

    companion object {
        private const val HUB_INDEX = "hub_index"

        /**
         * Only the hub index goes into the arguments, so a recreated page finds its hub again from
         * the model.
         */
        fun newInstance(hubIndex: Int) = BrowseContentFragment().apply { arguments = bundleOf(HUB_INDEX to hubIndex) }
    }
}
