package tv.vhx.lists

import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tv.vhx.ui.item.listing.ItemsPagingAdapter

/** The model of a customer's item list (My List). */
abstract class UserListViewModel : ViewModel() {
    abstract val items: Flow<PagingData<ItemsPagingAdapter.ListItem>>
}
