/*
 * Hosts the hub pager and keeps it in step with BrowseViewModel in both directions. A page swipe
 * selects that hub in the model. Each ui state collected while started sets which containers show,
 * rebuilds the pager, the tabs and the hub menu when the hub list changes, and moves the pager to
 * the selected hub. Each page is a BrowseContentFragment that finds its hub by index in this same
 * model.
 */
package tv.vhx.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.databinding.FragmentBrowseBinding
import tv.vhx.databinding.FragmentContentHubsBinding
import tv.vhx.databinding.HubsItemViewBinding
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.selectedHubIndex
import tv.vhx.tv.home.explore.shouldShowHubsAsMenu
import tv.vhx.tv.home.explore.shouldShowHubsAsTabs
import tv.vhx.tv.home.explore.ui.BrowseViewModel
import tv.vhx.tv.home.explore.ui.BrowseViewModelFactory
import tv.vhx.util.Branded
import tv.vhx.util.imaging.ImageHelper

/**
 * The phone browse: a pager with a page of category rows per hub; the hubs are tabs or a hubs list shown
 * first, as [ContentHubUiState] decides (the site's nav type for phones); a load error offers Retry.
 */
class BrowseFragment : Fragment() {

    /**
     * Scoped to this fragment; the hub pages reach the same instance as their parent fragment's
     * model.
     */
    private val model: BrowseViewModel by viewModels { BrowseViewModelFactory }
    private lateinit var binding: FragmentBrowseBinding
    /**
     * The hubs last shown, compared with each new Content state so the pager is rebuilt only when
     * the list changes.
     */
    private var hubs = emptyList<ContentHub>()
    /**
     * Once a hub is picked from the menu, the menu stays hidden for the rest of this fragment
     * instance's life.
     */
    private var hubPicked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBrowseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.browseToolbar.title = Branded.appName
        binding.qaContainer.isVisible = VHXApplication.isUsingQaServer
        binding.qaServer.text = RestClient.baseUrl
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Runs for user swipes and also for the pager moves this fragment makes; an index with
            // no hub is ignored.
            override fun onPageSelected(position: Int) {
                hubs.getOrNull(position)?.let(model::selectHub)
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // The state is collected only while the view is started and resumes with the latest
            // state after a restart.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { model.uiState.collect(::show) }
        }
    }

    private fun show(state: ContentHubUiState) {
        binding.tabLayoutContainer.isVisible = state.shouldShowHubsAsTabs()
        binding.contentHubsContainer.isVisible = state.shouldShowHubsAsMenu() && !hubPicked
        // The pager shows exactly when the hubs menu does not.
        binding.viewPager.isVisible = !binding.contentHubsContainer.isVisible
        binding.errorContainer.isVisible = state is ContentHubUiState.Error
        // Clearing on every state leaves at most one error view, and none once the state leaves
        // Error.
        binding.errorContainer.removeAllViews()
        when (state) {
            is ContentHubUiState.Error -> binding.errorContainer.addView(TextView(context).apply {
                // The message and the retry label share one clickable TextView, and a tap anywhere
                // on it reloads.
                text = getString(R.string.general_content_failed_to_load_message_tv_error) + "\n" + getString(R.string.general_retry_button)
                setOnClickListener { model.reload() }
            })
            is ContentHubUiState.Content -> {
                if (state.contentHubs != hubs) showHubs(state.contentHubs)
                // A negative index means no hub is selected, and the pager stays where it is.
                if (state.selectedHubIndex >= 0) binding.viewPager.setCurrentItem(state.selectedHubIndex, false)
            }
            ContentHubUiState.Loading -> {}
        }
    }

    private fun showHubs(hubs: List<ContentHub>) {
        this.hubs = hubs
        // A new adapter is set for each new hub list; a page gets only its position and looks its
        // hub up itself.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = hubs.size
            override fun createFragment(position: Int) = BrowseContentFragment.newInstance(position)
        }
        // The tab titles come from the list passed in, which matches the adapter's count.
        TabLayoutMediator(binding.hubsTabLayout, binding.viewPager) { tab, position -> tab.text = hubs[position].title }.attach()
        // The menu is rebuilt from scratch, so views from an earlier hub list are removed first.
        binding.contentHubsContainer.removeAllViews()
        val menu = FragmentContentHubsBinding.inflate(layoutInflater, binding.contentHubsContainer, true)
        menu.recyclerView.layoutManager = LinearLayoutManager(context)
        menu.recyclerView.adapter = HubsAdapter(hubs) { hub ->
            hubPicked = true
            model.selectHub(hub)
        }
    }

    /** The hubs list: a card per hub. */
    private class HubsAdapter(private val hubs: List<ContentHub>, private val onPick: (ContentHub) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = hubs.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(HubsItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val binding = HubsItemViewBinding.bind(holder.itemView)
            binding.title.text = hubs[position].title
            ImageHelper.load(binding.imageView, hubs[position].thumbnail.orEmpty())
            holder.itemView.setOnClickListener { onPick(hubs[position]) }
        }
    }
}
