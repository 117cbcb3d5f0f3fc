/*
 * Builds and draws the TV home screen in Compose. showTvHome gets a BrowseViewModel from
 * BrowseViewModelFactory and makes TvHome the content of a new ComposeView. TvHome reads the
 * model's uiState and chooses among the block screen for a 403 error, BrowseScreen once a hub is
 * picked, and the hub picker otherwise. BrowseScreen feeds the hub's paged categories through
 * PagedRows into a LazyColumn of CategoryRowView rows. Each row collects its own cards from the
 * model and may move along by itself through AutoCycleState.
 */
package tv.vhx.tv.home.explore.ui

import tv.vhx.collection.ItemDetailsActivity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import retrofit2.HttpException
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.contenthub.ContentHubDao
import tv.vhx.di.DeviceTypeProvider
import tv.vhx.di.DispatcherProvider
import tv.vhx.tv.home.explore.ContentHubUiState
import tv.vhx.tv.home.explore.data.CollectionInfo
import tv.vhx.tv.home.explore.data.CollectionItemsDataSource
import tv.vhx.tv.home.explore.data.CollectionItemsRepositoryImpl_Factory
import tv.vhx.tv.home.explore.data.ContentHubRepositoryImpl_Factory
import tv.vhx.tv.home.explore.data.LocalContentHubDataSource
import tv.vhx.tv.home.explore.data.PlayStateRepository
import tv.vhx.tv.home.explore.data.ProductRepository
import tv.vhx.tv.home.explore.data.RemoteContentHubDataSource
import tv.vhx.tv.home.explore.getTopPaddingForHubs
import tv.vhx.tv.home.explore.shouldShowHubsAsMenu
import tv.vhx.tv.home.explore.shouldShowHubsAsTabs
import tv.vhx.tv.home.library.TvLibraryActivity
import tv.vhx.tv.home.search.TvSearchActivity
import tv.vhx.ui.AppTheme
import tv.vhx.ui.compose.ItemCard
import tv.vhx.ui.item.ItemContext

/** Builds [BrowseViewModel] from the generated repository factories: the app's object graph, without Hilt. */
internal val BrowseViewModelFactory = viewModelFactory {
    // Runs only when the provider has no BrowseViewModel stored yet; the API client and the
    // dispatchers made here are shared by every repository it builds.
    initializer {
        val apiClient = VimeoOTTApiClient.SiteApiClient()
        val dispatchers = DispatcherProvider()
        // The same dao goes to LocalContentHubDataSource and to the repository, so the hubs the
        // repository stores are the ones the local source reads back when offline.
        val dao = ContentHubDao()
        BrowseViewModel(
            ContentHubRepositoryImpl_Factory.create(
                { VHXApplication.context }, { DeviceTypeProvider() }, { RemoteContentHubDataSource(apiClient) },
                { LocalContentHubDataSource(dao) }, { dao }, { apiClient }, { dispatchers },
            ).get(),
            CollectionItemsRepositoryImpl_Factory.create(
                { apiClient }, { CollectionItemsDataSource() }, { PlayStateRepository() }, { dispatchers },
            ).get(),
            ProductRepository(dispatchers),
        )
    }
}

/** The TV home in [container]: the hub picker, then the chosen hub's rows; the block screen when the API restricts access (403). */
fun ComponentActivity.showTvHome(container: ViewGroup) {
    // The provider is scoped to this activity, so it returns the same model after a configuration
    // change and the loaded state is kept.
    val model = ViewModelProvider(this, BrowseViewModelFactory)[BrowseViewModel::class.java]
    container.addView(ComposeView(this).apply { setContent { AppTheme { TvHome(model) } } })
}

/**
 * The height in dp of each top bar row. It is also passed to getTopPaddingForHubs so that the
 * category list starts below the bars.
 */
private const val BAR_HEIGHT = 56
/**
 * The pause between automatic moves of an auto-cycling row: five seconds.
 */
private const val AUTO_CYCLE_MILLIS = 5_000L

@Composable
private fun TvHome(model: BrowseViewModel) {
    // Collection pauses while the lifecycle is below STARTED, so uiState is not collected in the
    // background.
    val state by model.uiState.collectAsStateWithLifecycle()
    // rememberSaveable keeps the user's choice to browse across recreation, so the hub picker is
    // not shown again.
    var browsing by rememberSaveable { mutableStateOf(false) }
    val content = state as? ContentHubUiState.Content
    // The 403 check comes first, so a restricted site never shows either screen. Browsing without
    // Content (still loading, or another error) falls through to the picker.
    when {
        ((state as? ContentHubUiState.Error)?.error as? HttpException)?.code() == 403 -> BlockScreen()
        browsing && content != null -> {
            // Back returns to the picker only when there is more than one hub. With a single hub
            // this handler is disabled, and back goes on to the activity.
            BackHandler(enabled = content.contentHubs.size > 1) { browsing = false }
            BrowseScreen(content, model, onShowHubs = { browsing = false })
        }
        else -> ContentHubsScreen(onHubSelected = { browsing = true }, model = model)
    }
}

/** The rows of a paging flow, for a composable list; reading a row near the end loads the next page. */
private class PagedRows<T : Any> : PagingDataPresenter<T>() {
    /**
     * Backed by Compose state, so the list recomposes whenever a page event arrives.
     */
    var items by mutableStateOf(emptyList<T>())

    /**
     * Every event is handled the same way: the whole current snapshot replaces items, rather than
     * the event's own change being applied.
     */
    override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
        items = snapshot().items
    }
}

/**
 * The selected hub's category rows under a top bar (search, library), with the hubs as tabs or as a
 * menu back to the hub picker when the nav type asks for them.
 */
@Composable
private fun BrowseScreen(state: ContentHubUiState.Content, model: BrowseViewModel, onShowHubs: () -> Unit) {
    val context = LocalContext.current
    // A new presenter is made for each categories flow, so a different flow starts from an empty
    // list instead of the old hub's rows.
    val rows = remember(state.categoriesPagingFlow) { PagedRows<CollectionInfo>() }
    // collectFrom suspends while it presents a generation. collectLatest drops it when the flow
    // emits new PagingData, and the effect ends when rows changes.
    LaunchedEffect(rows) { state.categoriesPagingFlow.collectLatest(rows::collectFrom) }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Keying on the hub id resets the LazyColumn, including its scroll position, whenever the
        // selected hub changes.
        key(state.selectedHub.id) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = state.getTopPaddingForHubs(BAR_HEIGHT).dp, bottom = 24.dp),
            ) {
                // The count comes from items, but each row is read through rows.get, which reports
                // the accessed index so that paging fetches more near the end. The !! relies on
                // placeholders being disabled in the repository's PagingConfig.
                items(rows.items.size) { index ->
                    val info = rows.get(index)!!
                    // Only the first row asks for initial focus; the featured flag only decides
                    // the row's test tag.
                    CategoryRowView(CategoryRowScope(index, info.collection.isFeatured), info, model, focusFirst = index == 0) {
                        ItemDetailsActivity.start(context, it)
                    }
                }
            }
        }
        Column {
            BarRow {
                // Search and library open their own activities and are shown whatever the nav
                // type.
                BarButton("Search") { context.startActivity(Intent(context, TvSearchActivity::class.java)) }
                BarButton("Library") { context.startActivity(Intent(context, TvLibraryActivity::class.java)) }
            }
            // One tab per hub, with the current hub highlighted; choosing a tab asks the model to
            // switch hubs without leaving this screen.
            if (state.shouldShowHubsAsTabs()) BarRow {
                state.contentHubs.forEach { hub -> BarButton(hub.title, selected = hub == state.selectedHub) { model.selectHub(hub) } }
            }
            // In menu mode, a single button named after the current hub leads back to the picker.
            if (state.shouldShowHubsAsMenu()) BarRow { BarButton(state.selectedHub.title, onClick = onShowHubs) }
        }
    }
}

/**
 * One bar row of fixed BAR_HEIGHT with 48 dp side insets, the same as the category rows' content
 * padding.
 */
@Composable
private fun BarRow(content: @Composable RowScope.() -> Unit) = Row(
    Modifier.height(BAR_HEIGHT.dp).padding(horizontal = 48.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
    content = content,
)

/**
 * A pill-shaped button: selected gives a translucent white fill, and focus swaps the theme's
 * background and foreground colours.
 */
@Composable
private fun BarButton(title: String, selected: Boolean = false, onClick: () -> Unit) = Button(
    onClick = onClick,
    shape = ButtonDefaults.shape(RoundedCornerShape(50)),
    colors = ButtonDefaults.colors(
        containerColor = if (selected) Color.White.copy(alpha = 0.3f) else Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
        focusedContainerColor = MaterialTheme.colorScheme.onBackground,
        focusedContentColor = MaterialTheme.colorScheme.background,
    ),
) { Text(title) }

/**
 * A category's title and its cards. A row whose [CollectionInfo.autoCycle] is set moves on by itself
 * every few seconds ([AutoCycleState]) until focus leaves it or the user moves along it.
 */
@Composable
private fun CategoryRowView(
    scope: CategoryRowScope,
    info: CollectionInfo,
    model: BrowseViewModel,
    focusFirst: Boolean,
    onItemClick: (ItemContext<*>) -> Unit,
) {
    // The card flow is requested once per collection and remembered. cardStates may contain nulls
    // while the items load.
    val cards by remember(info.collection) { model.getCategoryItems(info.collection) }.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // One requester per card, rebuilt when the card count changes. That also rebuilds autoCycle,
    // which restarts the effect below.
    val focusRequesters = remember(cards.cardStates.size) { List(cards.cardStates.size) { FocusRequester() } }
    val autoCycle = remember(focusRequesters) { AutoCycleState(info.autoCycle, listState, focusRequesters) }
    LaunchedEffect(autoCycle) {
        if (focusFirst && focusRequesters.isNotEmpty()) {
            // Waiting one frame lets the first card compose and attach its requester; a requester
            // not yet attached to a node cannot take focus.
            withFrameNanos { } // the cards are laid out first
            focusRequesters[0].requestFocus()
        }
        // collectLatest cancels the loop whenever shouldAutoScroll changes, so scrolling runs only
        // while it stays true. For example, true from 0 s scrolls at 5 s and 10 s, and a change to
        // false at 12 s cancels the pending delay.
        snapshotFlow { autoCycle.shouldAutoScroll }.collectLatest { shouldScroll ->
            while (shouldScroll) {
                delay(AUTO_CYCLE_MILLIS)
                autoCycle.scrollToNextItem()
            }
        }
    }
    Column(Modifier.padding(vertical = 8.dp)) {
        Text(info.collection.title.orEmpty(), Modifier.padding(start = 48.dp, bottom = 8.dp))
        // Focus changes and key events on the row feed AutoCycleState. The preview handler sees
        // D-pad keys before the cards do.
        LazyRow(
            state = listState,
            modifier = Modifier
                .then(if (scope.isFeatured) Modifier.testTag(CategoryRow.FeaturedRowTag) else Modifier)
                .onFocusChanged(autoCycle::onRowFocusChanged)
                .onPreviewKeyEvent(autoCycle::onKeyEvent),
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Cards come from cardStates, so loading placeholders (null) are drawn too. A click on
            // an index that has no loaded context does nothing.
            itemsIndexed(cards.cardStates) { index, card ->
                ItemCard(
                    state = card,
                    onClick = { cards.contexts.getOrNull(index)?.let(onItemClick) },
                    modifier = Modifier
                        .testTag(with(CategoryRow) { scope.cardItemStateTestTag(index, card) })
                        .focusRequester(focusRequesters[index]),
                )
            }
        }
    }
}
