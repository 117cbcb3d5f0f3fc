package tv.vhx.lists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tv.vhx.lists.offline.OfflineDownloads

class LibraryViewModel : ViewModel() {

    /** [offlineCount]: the customer's offline videos on the server; null when it can't be had (signed out). */
    data class State(val offlineCount: Int? = null)

    /** Fetched again whenever the server's offline videos change. */
    val state: StateFlow<State> = OfflineDownloads.current.serverChanges
        .map { State(runCatching { offlineCount() }.getOrNull()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, State())
}
