package tv.vhx.lists.mylist

import android.content.SharedPreferences
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import tv.vhx.VHXApplication
import tv.vhx.controllers.ItemActionsController
import tv.vhx.controllers.UserController
import tv.vhx.lists.ApiPagingSource
import tv.vhx.lists.UserListViewModel
import tv.vhx.ui.item.listing.toListItemPagingData

/** My List: the items the customer saved, newest first, from the server. */
class MyListViewModel : UserListViewModel() {

    private var pagingSource: PagingSource<*, *>? = null

    override val items = Pager(ApiPagingSource.config) {
        ApiPagingSource { page, perPage ->
            UserController.withUserApiClientAsync { it.myList(page, perPage).await() }
        }.also { pagingSource = it }
    }.flow.map { it.toListItemPagingData() }.cachedIn(viewModelScope)

    /** Removes the item from My List on the server; the list then reloads through [observeMyListIds]. */
    fun onMyListItemRemoved(itemId: Long) {
        viewModelScope.launch { runCatching { ItemActionsController.setInMyList(itemId, false) } }
    }

    fun clearMyListActions() {
        ItemActionsController.myListActions.value = emptyMap()
    }

    /** Loads the list again from the server. */
    fun invalidate() {
        pagingSource?.invalidate()
    }

    fun observeIsLoggedIn(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(VHXApplication.preferences.isLoggedIn) }
        VHXApplication.preferences.registerListener(listener)
        send(VHXApplication.preferences.isLoggedIn)
        awaitClose { VHXApplication.preferences.unregisterListener(listener) }
    }.distinctUntilChanged()

    /** The ids of the items added to or removed from My List anywhere in the app since the last refresh. */
    fun observeMyListIds(): Flow<Set<Long>> = ItemActionsController.myListActions.map { it.keys }
}
