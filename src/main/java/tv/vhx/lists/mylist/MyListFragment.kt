/*
 * Shows the "my list" screen on top of UserListFragment. The fragment gets its view model in
 * onCreateView and wires the list, pull-to-refresh and item actions in onViewCreated. While the
 * view is at least STARTED, two collectors watch login state and list ids, and each emission
 * invalidates the model and rebinds all rows.
 */
package tv.vhx.lists.mylist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.controllers.ItemActionsController
import tv.vhx.lists.UserListFragment
import tv.vhx.ui.item.ItemContext

class MyListFragment : UserListFragment<MyListViewModel>() {

    override lateinit var model: MyListViewModel
    override val screen: Screen
        get() = Screen.MY_LIST

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // model is lateinit, so any read of it before this assignment throws.
        model = ViewModelProvider(this)[MyListViewModel::class.java]
        return view
    }

    override fun onItemOptionsAction(itemContext: ItemContext<*>, action: ItemActionsController.Action) {
        when (action) {
            // Only the MY_LIST action is handled here, removing the item by its id; every other
            // action is ignored.
            ItemActionsController.Action.MY_LIST -> model.onMyListItemRemoved(itemContext.item.id)
            else -> { }
        }
    }

    override fun onEnteredForeground() {
        super.onEnteredForeground()
        // Login state may have changed while in the background, so pull-to-refresh is re-enabled
        // only for a logged-in user.
        swipeRefreshLayout.isEnabled = VHXApplication.preferences.isLoggedIn
        model.clearMyListActions()
        model.invalidate()
    }

    override fun loadContent() {
        model.invalidate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupRecyclerView()

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Jump back to the top when items are inserted at the start of the list
                if (positionStart == 0) {
                    // A start of 0 means the new rows sit above the old top row; without this
                    // scroll they would stay off screen.
                    recyclerView.layoutManager?.scrollToPosition(0)
                }
            }
        })

        swipeRefreshLayout.isEnabled = VHXApplication.preferences.isLoggedIn
        swipeRefreshLayout.setOnRefreshListener {
            adapter.refresh()
            model.clearMyListActions()
        }

        lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and restarted when it
            // returns, so background emissions are not handled.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    model.observeIsLoggedIn().collect {
                        model.invalidate()
                        if (adapter.itemCount > 0) {
                            // This rebinds every bound row; the zero-count guard skips an empty
                            // list.
                            adapter.notifyItemRangeChanged(0, adapter.itemCount)
                        }
                    }
                }

                launch {
                    // A change in the id set, such as an add or remove, reloads the content the
                    // same way.
                    model.observeMyListIds().collect {
                        model.invalidate()
                        if (adapter.itemCount > 0) {
                            adapter.notifyItemRangeChanged(0, adapter.itemCount)
                        }
                    }
                }
            }
        }
    }
}
