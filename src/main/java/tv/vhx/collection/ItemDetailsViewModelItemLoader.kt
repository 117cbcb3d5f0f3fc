/*
 * Loads an item's context into the view model. A null context or item returns at once; otherwise
 * the details view state is updated first. A series collection then only resolves
 * selectedSeasonId. Any other item sets the list header, invalidates the items paging source and
 * loads call-to-actions. An empty season list throws NoSuchElementException, which is logged and
 * ends the loading state.
 */
package tv.vhx.collection

import kotlinx.coroutines.CoroutineScope
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.extension.debugLog
import tv.vhx.ui.item.ItemContext
import tv.vhx.ui.item.listing.header.ItemsListHeader
import java.util.NoSuchElementException

internal suspend fun ItemDetailsViewModel.loadItemContext(scope: CoroutineScope, context: ItemContext<*>?) {
    val item = context?.item ?: return
    updateItemDetailsViewState(item)

    try {
        if (item is Collection && item.type == CollectionType.SERIES) {
            selectedSeasonId = when {
                deepLinkParameters?.season != null -> {
                    deepLinkParameters?.season?.let { season ->
                        loadSeasons(item).let {
                            // The deep-link season is a zero-based index: with three seasons, 2
                            // selects the third season and 5 falls back to the first.
                            if (it.size > season) {
                                it[season].id
                            } else {
                                it.first().id
                            }
                        }
                    }
                }
                else -> {
                    // A stored selection of 0L counts as none, so the first loaded season is used
                    // instead.
                    VHXApplication.preferences.getSelectedSeason(item.id).takeIf { it != 0L } ?: loadSeasons(item).first().id
                }
            }

            this.deepLinkParameters = null
        } else {
            val itemsListHeader = when (item) {
                is Collection -> {
                    ItemsListHeader.SortListHeader(item, true)
                }
                else -> {
                    ItemsListHeader.SimpleListHeader(item)
                }
            }

            _itemListHeader.value = itemsListHeader.takeIf { includeDetailsSection }

            itemsListPagingSourceFactory.invalidate()

            loadCallToActions(item)
        }
    } catch (exception: NoSuchElementException) {
        scope.debugLog("ERROR", exception)
        _isLoadingContent.value = false
    }
}
