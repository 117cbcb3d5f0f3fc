/*
 * Shows the TV content hub picker, moving between an error view with retry, a delayed loading
 * spinner and a row of hub cards. The public entry point collects UI state from an activity-scoped
 * BrowseViewModel and passes it, with callbacks, to a stateless screen. Choosing a hub first
 * records it in the view model, then calls the caller's callback. Focus is requested again
 * whenever the state changes. Card width and spacing depend on how many hubs there are, and one
 * text style is measured from all the titles together.
 */
package tv.vhx.tv.home.explore.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.ProvideTextStyle
import coil3.compose.SubcomposeAsyncImage
import tv.vhx.browse.measureTextWidth
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.ContentHubUiStatePreviewParameterProvider
import tv.vhx.tv.home.explore.TvPreview
import tv.vhx.tv.home.explore.contentKey
import tv.vhx.ui.AppTheme
import tv.vhx.ui.compose.DelayedProgressIndicator

/**
 * The view model is taken from the hosting activity, so screens in the same activity share one
 * instance; the cast requires the host to be a ComponentActivity.
 */
@Composable
fun ContentHubsScreen(
    onHubSelected: () -> Unit,
    modifier: Modifier = Modifier,
    model: BrowseViewModel = viewModel(LocalActivity.current as ComponentActivity)
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // selectHub runs before the outer callback, so the view model already holds the chosen hub
    // when the caller acts on the selection.
    ContentHubsScreen(
        state = uiState,
        onHubSelected = { hub ->
            model.selectHub(hub)
            onHubSelected()
        },
        onRetry = model::reload,
        modifier = modifier
    )
}

@Composable
private fun ContentHubsScreen(
    state: ContentHubUiState,
    onHubSelected: (ContentHub) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The handler is registered disabled, so back presses go on to any other handler.
    BackHandler(enabled = false) { }
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        val requester = remember { FocusRequester() }
        // Keyed on state, so focus is requested again after each change, such as loading turning
        // into content or error.
        LaunchedEffect(state) {
            requester.requestFocus()
        }
        // The transition animates only when contentKey changes, not on every new state object.
        AnimatedContent(
            targetState = state,
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(requester),
            contentAlignment = Alignment.Center,
            contentKey = { it.contentKey }
        ) { state ->
            when (state) {
                is ContentHubUiState.Error -> TvFullscreenError(onRetry = onRetry)
                is ContentHubUiState.Loading -> DelayedProgressIndicator()
                is ContentHubUiState.Content -> {
                    // With exactly one hub there is nothing to choose, so it is selected straight
                    // away, once, and no cards are drawn.
                    if (state.contentHubs.size == 1) {
                        LaunchedEffect(Unit) { onHubSelected(state.contentHubs.first()) }
                    } else {
                        ContentHubs(
                            hub = state.selectedHub,
                            list = state.contentHubs,
                            onHubSelected = onHubSelected
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ContentHubs(
    hub: ContentHub?,
    list: List<ContentHub>,
    modifier: Modifier = Modifier,
    onHubSelected: (ContentHub) -> Unit
) {
    // Card width and spacing shrink as the number of hubs grows
    val (cardWidth, spacing) = when {
        // For example, two hubs get 300dp cards with 20dp gaps, five get 160dp with 12dp, and
        // seven or more get 140dp with 12dp.
        list.size < 3 -> 300.dp to 20.dp
        list.size == 3 -> 240.dp to 20.dp
        list.size == 4 -> 200.dp to 16.dp
        list.size == 5 -> 160.dp to 12.dp
        else -> 140.dp to 12.dp
    }
    val firstItem = remember { FocusRequester() }
    // One requester per hub, created once for the list size seen on first composition.
    val initialFocus = remember { List(list.size) { FocusRequester() } }
    // indexOf gives -1 when hub is null or not in the list, and getOrNull then yields null, so no
    // card is marked for initial focus.
    val selectedIndex = list.indexOf(hub)
    val selected = initialFocus.getOrNull(selectedIndex)
    val density = LocalDensity.current
    // Every title and the card width in pixels go into measureTextWidth, and the resulting style
    // is applied to all cards.
    val style = measureTextWidth(
        texts = list.map { it.title },
        centerWidth = with(density) { cardWidth.roundToPx() }
    )
    ProvideTextStyle(style) {
        ContentHubsContent(spacing, modifier, firstItem, selected, list, onHubSelected, initialFocus, cardWidth)
    }
}

@Composable
internal fun HubCard(
    title: String,
    thumbUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A focused card grows by 7% and gets a 3dp white border with 8dp rounded corners.
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.colors(containerColor = Color(0xFF21211F)),
        scale = CardDefaults.scale(focusedScale = 1.07f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, Color.White),
                shape = RoundedCornerShape(8.dp)
            )
        )
    ) {
        // The thumbnail fills the card; if it fails to load, the error slot draws the hub title
        // instead.
        SubcomposeAsyncImage(
            model = thumbUrl,
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            error = { HubCardContent(title) }
        )
    }
}

/**
 * Renders the stateless screen once for each state from the preview provider, with callbacks that
 * do nothing.
 */
@TvPreview
@Composable
private fun ContentHubsScreenPreview(
    @PreviewParameter(ContentHubUiStatePreviewParameterProvider::class) uiState: ContentHubUiState
) {
    AppTheme {
        ContentHubsScreen(
            state = uiState,
            onHubSelected = {},
            onRetry = {}
        )
    }
}
