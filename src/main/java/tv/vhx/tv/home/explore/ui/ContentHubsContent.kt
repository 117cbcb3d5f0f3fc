package tv.vhx.tv.home.explore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.valrebex.player.ott.models.Item
import tv.vhx.tv.home.explore.ContentHub
import tv.vhx.ui.compose.CardItemState
import tv.vhx.ui.item.ItemContext

/**
 * One [HubCard] per hub in a centred row. Focus starts on the [selected] hub's card, else on the
 * first card ([firstItem]); [initialFocus] holds one requester per hub, in list order.
 */
@Composable
internal fun ContentHubsContent(
    spacing: Dp,
    modifier: Modifier,
    firstItem: FocusRequester,
    selected: FocusRequester?,
    list: List<ContentHub>,
    onHubSelected: (ContentHub) -> Unit,
    initialFocus: List<FocusRequester>,
    cardWidth: Dp,
) {
    LaunchedEffect(selected) {
        (selected ?: firstItem).requestFocus()
    }
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        list.forEachIndexed { index, hub ->
            HubCard(
                title = hub.title,
                thumbUrl = hub.thumbnail,
                onClick = { onHubSelected(hub) },
                modifier = Modifier
                    .width(cardWidth)
                    .aspectRatio(16f / 9f)
                    .focusRequester(initialFocus[index])
                    .then(if (index == 0) Modifier.focusRequester(firstItem) else Modifier)
            )
        }
    }
}

/** A hub card without its picture: the title, centred, in the provided text style. */
@Composable
internal fun HubCardContent(title: String) {
    Box(Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.Center) {
        Text(title)
    }
}

/** A row's cards: [contexts] are the loaded items, [cardStates] what each card shows (null while loading). */
data class CardItemList(
    val contexts: List<ItemContext<Item>>,
    val cardStates: List<CardItemState?>,
)

/** Where a row of cards sits: its index among the rows, and whether it is the featured row. */
data class CategoryRowScope(val rowIndex: Int, val isFeatured: Boolean)
