/*
 * Gives the hub screen's previews three fixed states in turn: loading, an error wrapping a plain
 * exception, and content. The content state selects the first of three hubs, uses the splash nav
 * type and has no category rows.
 */
package tv.vhx.tv.home.explore

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.paging.PagingData
import kotlinx.coroutines.flow.flowOf

/** Loading, an error, and content with three hubs, for the hub screen's previews. */
internal class ContentHubUiStatePreviewParameterProvider : PreviewParameterProvider<ContentHubUiState> {
    /**
     * Ids start at 1, and only "Home" at index 0 is the primary hub; there are no thumbnails, so
     * the previews load no images.
     */
    private val hubs = listOf("Home", "Kids", "Live").mapIndexed { index, title ->
        ContentHub(id = index + 1L, title = title, isPrimaryHub = index == 0, thumbnail = null)
    }

    override val values = sequenceOf(
        ContentHubUiState.Loading,
        ContentHubUiState.Error(Exception("Preview")),
        ContentHubUiState.Content(hubs[0], ContentHubNavType.Splash, hubs, flowOf(PagingData.empty())),
    )
}
