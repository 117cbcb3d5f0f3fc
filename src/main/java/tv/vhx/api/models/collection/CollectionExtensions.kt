/*
 * Derives display flags and overlay assets for a Collection; overlayAssets keeps only assets
 * matching the thumbnail type's aspect ratio, so SQUARE keeps "1_1" and a null type keeps "16_9".
 */
package tv.vhx.api.models.collection

val Collection.isFeaturedCategoryCardStyle: Boolean
    get() = featuredCategoryThumbnailLayout == "card_style"

val Collection.isSmallThumbSize: Boolean
    get() = thumbnailSize == "small"

val Collection.overlayAssets: List<Overlay.Asset>
    get() = overlayConfiguration?.overlayAssets?.filter { asset ->
        asset.aspectRatio == when (thumbnailType) {
            ThumbnailType.VERTICAL -> "2_3"
            ThumbnailType.VERTICAL_FEATURED -> "2_3_featured"
            ThumbnailType.SQUARE -> "1_1"
            ThumbnailType.DEFAULT, null -> "16_9"
        }
    } ?: emptyList()
