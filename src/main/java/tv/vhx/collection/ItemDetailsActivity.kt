/*
 * Reads the ItemContext and the optional deep-link parameters from its Intent extras and hands
 * both to an ItemDetailsViewModel. While started, it collects the model's flows to fill the title,
 * the purchase line, the Play button and the progress view. onCreate fills the content area once,
 * along one of three paths chosen by device and collection type. Items chosen in that content go
 * through open, which plays videos and opens details for anything else.
 */
package tv.vhx.collection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.app.TvSeasonsBrowseFragment
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Row
import androidx.leanback.widget.SinglePresenterSelector
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrebex.player.ott.models.Item
import com.valrebex.player.ott.models.video.OttVideo
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.tv.adapter.PagingObjectAdapter
import tv.vhx.tv.details.data.TvMovieRowPagingSource
import tv.vhx.tv.details.data.TvSingleVideosRowsPagingSource
import tv.vhx.tv.details.series.row.SeriesRow
import tv.vhx.tv.presenter.CardPresenter.CardItem
import tv.vhx.tv.player.TvPlaybackActivity
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.ItemsPagingAdapter
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters
import tv.vhx.util.Device

/**
 * An item's details: its title, purchase and Play above its content. On TV a series opens its
 * seasons browser once its season is chosen, a movie shows its featured video and extras rows, any
 * other collection a row of its items; on a phone the content is the list under its details header.
 */
class ItemDetailsActivity : FragmentActivity() {

    /**
     * The extra is read on first use. start always puts it, and the non-null cast throws if an
     * Intent lacks it.
     */
    @Suppress("UNCHECKED_CAST")
    private val itemContext by lazy { intent.getSerializableExtra(ITEM_CONTEXT_EXTRA) as ItemContext<Item> }

    /**
     * The factory runs only when the activity's ViewModel store has no model yet, so the extras
     * are read once across configuration changes. A missing deep-link extra gives null through the
     * safe cast.
     */
    private val viewModel: ItemDetailsViewModel by viewModels {
        viewModelFactory {
            initializer { ItemDetailsViewModel(itemContext, intent.getSerializableExtra(DEEP_LINK_EXTRA) as? DeepLinkParameters) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The Leanback theme is set before super.onCreate and setContentView so the inflated views
        // use it.
        if (Device.isTv()) setTheme(R.style.Theme_Leanback)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_details)
        val title = view<TextView>(R.id.item_details_title)
        val purchase = view<TextView>(R.id.item_details_purchase)
        val play = view<View>(R.id.item_details_play)
        val progress = view<View>(R.id.item_details_progress)
        play.setOnClickListener { play(this, itemContext) }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.viewState.collect { state ->
                        title.text = state?.item?.title
                        // With no purchase info the text is null and the line stays blank;
                        // otherwise it shows whether the purchase is active.
                        purchase.text = state?.purchaseInfo?.let {
                            getString(if (it.isActive) R.string.item_details_purchase_active else R.string.item_details_purchase_expired)
                        }
                    }
                }
                // Play shows only while the model lists the Play call to action, which it does for
                // an OttVideo.
                launch { viewModel.callToActions.collect { play.isVisible = ItemDetailsViewModel.CallToAction.Play in it } }
                launch { viewModel.isLoadingContent.collect { progress.isVisible = it } }
                // A list header shows the title itself.
                launch { viewModel.itemListHeader.collect { title.isVisible = it == null } }
            }
        }
        val item = itemContext.item
        // On TV, an item that is not a Collection gets no content view.
        when {
            !Device.isTv() -> showList()
            item is Collection && item.type == CollectionType.SERIES -> showSeasons(item)
            item is Collection -> showRows(item)
        }
    }

    /**
     * The non-null assertion throws if the layout lacks the id.
     */
    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    private fun showList() {
        val adapter = ItemsPagingAdapter { open(this, it) }
        view<FrameLayout>(R.id.item_details_content).addView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@ItemDetailsActivity)
            this.adapter = adapter
        })
        lifecycleScope.launch {
            // collectLatest drops a paging generation once the model emits a newer one, and
            // collection stops while the activity is not started.
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.items.collectLatest(adapter::submitData) }
        }
    }

    private fun showSeasons(series: Collection) {
        lifecycleScope.launch {
            // The seasons browser waits for the model's first non-null season; the season id
            // itself is not read here.
            viewModel.selectedSeason.filterNotNull().first()
            // After recreation the fragment manager has already restored the browser, so a second
            // one is not added. commitAllowingStateLoss lets the commit go through even if it runs
            // after the state was saved.
            if (supportFragmentManager.findFragmentById(R.id.item_details_content) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.item_details_content, TvSeasonsBrowseFragment.newInstance(SeriesRow(series)))
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun showRows(collection: Collection) {
        val rows = PagingObjectAdapter<Row>().apply { presenterSelector = SinglePresenterSelector(ListRowPresenter()) }
        // A RowsSupportFragment restored into the content container is reused; otherwise a new one
        // is committed, and the adapter and click listener are set on it either way.
        val fragment = supportFragmentManager.findFragmentById(R.id.item_details_content) as? RowsSupportFragment
            ?: RowsSupportFragment().also { supportFragmentManager.beginTransaction().replace(R.id.item_details_content, it).commit() }
        fragment.adapter = rows
        fragment.onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            (item as? CardItem.Item)?.let { open(this, it.itemContext) }
        }
        lifecycleScope.launch {
            // Each page and the initial load hold 50 rows. A movie gets the movie rows source, its
            // featured video and extras; any other collection gets the single-videos rows source.
            Pager(PagingConfig(ROWS_PAGE_SIZE, enablePlaceholders = false, initialLoadSize = ROWS_PAGE_SIZE)) {
                if (collection.type == CollectionType.MOVIE) TvMovieRowPagingSource(collection) else TvSingleVideosRowsPagingSource(collection)
            }.flow.collectLatest(rows::submitData)
        }
    }

    companion object {
        private const val ITEM_CONTEXT_EXTRA = "item_context"
        private const val DEEP_LINK_EXTRA = "deep_link_parameters"
        private const val ROWS_PAGE_SIZE = 50

        /**
         * The deep-link extra is put even when it is null, so the view model then gets null.
         */
        fun start(context: Context, itemContext: ItemContext<*>, deepLinkParameters: DeepLinkParameters? = null) {
            context.startActivity(
                Intent(context, ItemDetailsActivity::class.java)
                    .putExtra(ITEM_CONTEXT_EXTRA, itemContext)
                    .putExtra(DEEP_LINK_EXTRA, deepLinkParameters)
            )
        }

        /** A card or row chosen on the details: a video plays, anything else opens its own details. */
        fun open(context: Context, itemContext: ItemContext<*>) {
            // The check is made on the context's item, so any OttVideo goes to the player and
            // every other item opens another details screen.
            if (itemContext.item is OttVideo) play(context, itemContext) else start(context, itemContext)
        }

        /** Play: the player screen (TV controls, or the phone player). */
        fun play(context: Context, itemContext: ItemContext<*>) = TvPlaybackActivity.start(context, itemContext)
    }
}
