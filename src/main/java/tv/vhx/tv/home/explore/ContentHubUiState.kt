/*
 * Models a hub screen as loading, failed or showing content, and derives layout choices from that
 * state. The helpers treat Loading and Error as having no hubs, so tabs or a menu appear only for
 * Content with at least two hubs.
 */
package tv.vhx.tv.home.explore

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import tv.vhx.tv.home.explore.data.CollectionInfo

internal sealed interface ContentHubUiState {
    data object Loading : ContentHubUiState
    data class Error(val error: Throwable) : ContentHubUiState
    data class Content(
        val selectedHub: ContentHub,
        val hubNavType: ContentHubNavType,
        val contentHubs: List<ContentHub>,
        val categoriesPagingFlow: Flow<PagingData<CollectionInfo>>
    ) : ContentHubUiState
}

internal fun ContentHubUiState.shouldShowHubsAsTabs(): Boolean {
    // Loading and Error give false; tabs also need TopBar navigation.
    val content = this as? ContentHubUiState.Content ?: return false
    return content.hubNavType == ContentHubNavType.TopBar && content.contentHubs.size > 1
}

internal fun ContentHubUiState.shouldShowHubsAsMenu(): Boolean {
    val content = this as? ContentHubUiState.Content ?: return false
    return content.hubNavType == ContentHubNavType.Splash && content.contentHubs.size > 1
}

internal fun ContentHubUiState.getTopPaddingForHubs(actionBarSize: Int): Int {
    val content = this as? ContentHubUiState.Content
    val hubsCount = content?.contentHubs?.size ?: 0
    return if (hubsCount > 1) {
        // With two or more hubs an actionBarSize of 56 gives 112; one hub or a non-Content state
        // gives 56.
        actionBarSize * 2
    } else {
        actionBarSize
    }
}

/**
 * Is -1 if selectedHub is not in contentHubs; data-class equality means every field must match.
 */
internal val ContentHubUiState.Content.selectedHubIndex: Int
    get() = contentHubs.indexOf(selectedHub)

/**
 * Content gives a Long id and the other states give strings, so the key changes with the state
 * kind or the selected hub.
 */
internal val ContentHubUiState.contentKey: Any
    get() = when (this) {
        is ContentHubUiState.Loading -> "loading"
        is ContentHubUiState.Error -> "error"
        is ContentHubUiState.Content -> selectedHub.id
    }
