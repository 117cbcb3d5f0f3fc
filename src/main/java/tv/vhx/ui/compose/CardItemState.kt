/*
 * Maps catalogue items to CardItemState and draws each state as a focusable TV card.
 * toCardItemState copies an item's title and medium thumbnail and adds the row's settings.
 * ItemCard takes its size from the state's LayoutModifiers and thumbnail type. A null state draws
 * an empty card at the default size, so placeholders hold the row's layout while data loads.
 */
package tv.vhx.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Card
import androidx.tv.material3.Text
import coil3.compose.AsyncImage
import com.valrebex.player.ott.models.Item
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.ThumbnailType
import tv.vhx.api.models.collection.isFeaturedCategoryCardStyle
import tv.vhx.api.models.collection.isSmallThumbSize

/** What one catalogue card shows. In a list of cards, null stands for a card still loading. */
data class CardItemState(
    val title: String,
    val thumbnailUrl: String?,
    val thumbnailType: ThumbnailType,
    /** How much was watched, 0 to 1; null when unknown. */
    val progress: Float?,
    val locked: Boolean,
    val overlayUrl: String?,
    val layoutModifiers: LayoutModifiers,
)

/** The card size a row's collection asks for: small thumbnails, or larger cards in card style. */
data class LayoutModifiers(val smallThumbnails: Boolean, val cardStyle: Boolean) {
    /**
     * Builds the modifiers from a collection's own thumbnail-size and card-style flags, so every
     * card in one collection's row gets the same size.
     */
    constructor(collection: Collection) : this(collection.isSmallThumbSize, collection.isFeaturedCategoryCardStyle)
}

/**
 * A missing title becomes "", and only the medium thumbnail is used. overlayAsset is passed
 * through as the card's overlay URL.
 */
fun Item.toCardItemState(
    thumbnailType: ThumbnailType,
    progress: Float?,
    locked: Boolean,
    overlayAsset: String?,
    layoutModifiers: LayoutModifiers,
) = CardItemState(title.orEmpty(), thumbnails?.medium, thumbnailType, progress, locked, overlayAsset, layoutModifiers)

/** A focusable card: thumbnail and overlay, title, a lock when [CardItemState.locked], the progress bar. */
@Composable
fun ItemCard(state: CardItemState?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // cardStyle is checked first, so a collection with both flags gets 180dp. A null state gets
    // the 130dp default.
    val height = when {
        state?.layoutModifiers?.cardStyle == true -> 180.dp
        state?.layoutModifiers?.smallThumbnails == true -> 100.dp
        else -> 130.dp
    }
    // Any other type, or a null state, falls back to 16:9. For example, a vertical thumbnail in a
    // small row is 100dp tall and about 66.7dp wide.
    val ratio = when (state?.thumbnailType) {
        ThumbnailType.VERTICAL, ThumbnailType.VERTICAL_FEATURED -> 2f / 3f
        ThumbnailType.SQUARE -> 1f
        else -> 16f / 9f
    }
    // The size is set on the Card itself, so a loading card takes the same space as a loaded one.
    Card(onClick = onClick, modifier = modifier.height(height).aspectRatio(ratio)) {
        // For a null state the card stays empty, with no image, title or bar.
        if (state != null) Box(Modifier.fillMaxSize()) {
            AsyncImage(state.thumbnailUrl, state.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // Box draws its children in order, so the overlay is drawn over the thumbnail and
            // under the title, lock and bar.
            state.overlayUrl?.let { AsyncImage(it, null, Modifier.fillMaxSize()) }
            Text(state.title, Modifier.align(Alignment.BottomStart).padding(8.dp))
            if (state.locked) {
                Image(painterResource(R.drawable.icon_lock), "Locked", Modifier.align(Alignment.TopEnd).padding(8.dp).size(16.dp))
            }
            // Only a positive value shows the bar. Null and 0 both hide it, so an unwatched item
            // shows no empty bar.
            state.progress?.takeIf { it > 0f }?.let {
                LinearProgressIndicator(progress = { it }, modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth())
            }
        }
    }
}
