package tv.vhx.tv.home.explore.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.vhx.tv.home.explore.centeredItemIndex
import tv.vhx.tv.home.explore.hasNext
import tv.vhx.tv.home.explore.hasPrevious

class AutoCycleState(
    private val autoCycleEnabled: Boolean,
    private val lazyListState: LazyListState,
    private val itemFocusRequesters: List<FocusRequester>,
) {
    var hasRowReceivedFocusAtLeastOnce by mutableStateOf(false)
        private set
    var isRowCurrentlyFocused by mutableStateOf(false)
        private set
    var canceledByLostFocus by mutableStateOf(false)
        private set
    var canceledByUserInteraction by mutableStateOf(false)
        private set

    /**
     * Auto-scroll needs more than one item to move between. Neither cancel flag is ever cleared
     * here, so once either is set, auto-scroll stays off for the life of this state.
     */
    val shouldAutoScroll by derivedStateOf {
        autoCycleEnabled
                && lazyListState.layoutInfo.totalItemsCount > 1
                && !canceledByUserInteraction
                && !canceledByLostFocus
    }

    override fun toString(): String =
        "AutoCycleState(" +
                "hasRowReceivedFocusAtLeastOnce=$hasRowReceivedFocusAtLeastOnce, " +
                "isRowCurrentlyFocused=$isRowCurrentlyFocused, " +
                "canceledByLostFocus=$canceledByLostFocus, " +
                "canceledByUserInteraction=$canceledByUserInteraction, " +
                "shouldAutoScroll=$shouldAutoScroll" +
                ")"

    /**
     * Focus on any child card counts as row focus. Losing focus only cancels after the row has had
     * focus once, so a row that starts unfocused keeps cycling.
     */
    fun onRowFocusChanged(focusState: FocusState) {
        isRowCurrentlyFocused = focusState.hasFocus || focusState.isFocused
        if (!hasRowReceivedFocusAtLeastOnce && isRowCurrentlyFocused) {
            /**
             * When the row initially gains focus, we set [hasRowReceivedFocusAtLeastOnce] to true.
             */
            hasRowReceivedFocusAtLeastOnce = true
        } else if (hasRowReceivedFocusAtLeastOnce && !isRowCurrentlyFocused) {
            /**
             * When the row loses focus after having had it, we set
             * [canceledByLostFocus] to true to stop the auto-scroll.
             */
            canceledByLostFocus = true
        }
    }

    fun onUserInteraction() {
        canceledByUserInteraction = true
    }

    /**
     * Only key-down is checked, and false is always returned, so the event still reaches normal
     * focus navigation. Pressing Right or Tab on the last item, or Left on the first, does not
     * cancel.
     */
    fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        if (keyEvent.nativeKeyEvent.action == android.view.KeyEvent.ACTION_DOWN) {
            val nav = listOf(Key.DirectionRight, Key.Tab)
            val key = keyEvent.key
            when {
                key in nav && lazyListState.hasNext() -> onUserInteraction()

                key == Key.DirectionLeft && lazyListState.hasPrevious() -> onUserInteraction()
            }
        }

        return false
    }

    suspend fun scrollToNextItem() {
        if (!shouldAutoScroll) return

        val layoutInfo = lazyListState.layoutInfo
        // Wraps to the start. With 5 items and item 4 centred, 4 + 1 = 5 is past the end, so the
        // next index becomes 0.
        var nextIndex = layoutInfo.centeredItemIndex() + 1
        if (nextIndex >= layoutInfo.totalItemsCount)
            nextIndex = 0

        val visibleIndices = layoutInfo.visibleItemsInfo.map { it.index }
        val nextItemIsShowing = nextIndex in visibleIndices

        /**
         * When the row is focused and the next item is already visible,
         * move the focus to it before triggering the scroll animation.
         */
        if (isRowCurrentlyFocused && nextItemIsShowing) {
            // getOrNull skips the focus request when there are fewer requesters than items.
            itemFocusRequesters.getOrNull(index = nextIndex)?.requestFocus()
        }

        /**
         * Run the scroll and the follow-up focus request on the main thread.
         */
        withContext(Dispatchers.Main) {
            // For an item that was off screen, focus is requested only after this scroll has
            // finished.
            lazyListState.animateScrollToItem(index = nextIndex)
            /**
             * If the next item was not visible, focus will need to be put on it
             * manually, if the row is currently focused.
             */
            if (isRowCurrentlyFocused && !nextItemIsShowing) {
                itemFocusRequesters.getOrNull(index = nextIndex)?.requestFocus()
            }
        }
    }
}
