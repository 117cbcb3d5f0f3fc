package tv.vhx.lists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.vhx.R
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.controllers.ItemActionsController
import tv.vhx.databinding.FragmentBrowseContentBinding
import tv.vhx.ui.item.ItemContext

/**
 * A list of the customer's items (My List): rows with an options button that offers removing the item,
 * and pull to refresh. The subclass sets [model] in onCreateView, after this one's.
 */
abstract class UserListFragment<VM : UserListViewModel> : Fragment() {

    abstract val model: VM
    abstract val screen: Screen

    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    val adapter = UserListAdapter { itemContext, anchor ->
        ItemActionsController.showOptions(anchor, ItemActionsController.Action.MY_LIST to R.string.item_action_remove_my_list) {
            onItemOptionsAction(itemContext, it)
        }
    }

    private var stopped = false

    abstract fun onItemOptionsAction(itemContext: ItemContext<*>, action: ItemActionsController.Action)

    abstract fun loadContent()

    /** Called when the list shows again after the app (or this screen) was left. */
    open fun onEnteredForeground() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentBrowseContentBinding.inflate(inflater, container, false)
        recyclerView = binding.browseList
        swipeRefreshLayout = binding.refreshLayout
        return binding.root
    }

    /** Shows the model's items in the list, the refresh indicator while they load. */
    fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.addLoadStateListener { swipeRefreshLayout.isRefreshing = it.refresh is LoadState.Loading }
        viewLifecycleOwner.lifecycleScope.launch { model.items.collectLatest(adapter::submitData) }
    }

    override fun onStart() {
        super.onStart()
        if (stopped) onEnteredForeground() else loadContent()
        stopped = false
    }

    override fun onResume() {
        super.onResume()
        AnalyticsClient.sendEvent(PlatformEventType.SCREEN, screen)
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }
}
