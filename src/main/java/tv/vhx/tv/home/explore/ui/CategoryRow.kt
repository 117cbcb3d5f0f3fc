/*
 * Builds test tag strings for row items; cardItemStateTestTag picks one using the
 * CategoryRowScope's rowIndex and isFeatured.
 */
package tv.vhx.tv.home.explore.ui

import tv.vhx.ui.compose.CardItemState

object CategoryRow {
    const val FeaturedRowTag: String = "featured_row"

    fun featuredItemTag(index: Int): String =
        "${FeaturedRowTag}_item_$index"

    fun itemTag(row: Int, index: Int): String =
        "row_item_${row}_${index}"

    fun placeholderTag(row: Int, index: Int): String =
        "row_placeholder_${row}_${index}"

    fun CategoryRowScope.cardItemStateTestTag(itemIndex: Int, state: CardItemState?): String =
        when {
            // A null state comes first, so a featured row's placeholder still gets a
            // row_placeholder tag.
            state == null -> placeholderTag(rowIndex, itemIndex)
            isFeatured -> featuredItemTag(itemIndex)
            else -> itemTag(rowIndex, itemIndex)
        }
}
