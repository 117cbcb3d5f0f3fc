package tv.vhx.tv.home.explore

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.abs

// Index of the visible item whose center is closest to the viewport center, or -1 if none is visible.
internal fun LazyListLayoutInfo.centeredItemIndex(): Int {
    // Integer midpoint, e.g. offsets 0 and 1081 give 540.
    val center = viewportStartOffset + (viewportEndOffset - viewportStartOffset) / 2
    return visibleItemsInfo.minByOrNull { item -> abs(center - (item.offset + item.size / 2)) }?.index
        ?: -1
}

internal fun LazyListState.hasNext(): Boolean {
    val info = layoutInfo
    val centeredItemIndex = info.centeredItemIndex()
    // False when nothing is visible or the centered item is the last one.
    return centeredItemIndex != -1 && centeredItemIndex < info.totalItemsCount - 1
}

internal fun LazyListState.hasPrevious(): Boolean {
    // Both -1 (nothing visible) and 0 give false.
    return layoutInfo.centeredItemIndex() > 0
}
