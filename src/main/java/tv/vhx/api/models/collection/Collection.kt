/*
 * Gson models for a collection, its overlay assets and the enums that map thumbnail and collection
 * type strings through SerializedName.
 */
package tv.vhx.api.models.collection

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import tv.vhx.api.models.Thumbnails
import tv.vhx.api.models.product.OTTProduct

/**
 * parent is itself a Collection, so JSON nesting can chain parents to any depth, for example a
 * season's series.
 */
data class Collection(
    @SerializedName("id") override val id: Long,
    @SerializedName("title") override val title: String?,
    @SerializedName("type") val type: CollectionType?,
    @SerializedName("thumbnails") override val thumbnails: Thumbnails? = null,
    @SerializedName("items_count") val itemsCount: Int = 0,
    @SerializedName("is_featured") val isFeatured: Boolean = false,
    @SerializedName("is_free") override val isFree: Boolean = false,
    @SerializedName("thumbnail_type") val thumbnailType: ThumbnailType? = null,
    @SerializedName("thumbnail_size") val thumbnailSize: String? = null,
    @SerializedName("featured_category_thumbnail_layout") val featuredCategoryThumbnailLayout: String? = null,
    @SerializedName("overlay_configuration") val overlayConfiguration: Overlay? = null,
    /** The collection this one belongs to, e.g. a season's series. */
    @SerializedName("parent") val parent: Collection? = null,
) : OTTProduct

/**
 * The overlayAssets extension keeps only the assets whose aspectRatio matches the collection's
 * thumbnail type.
 */
data class Overlay(@SerializedName("overlay_assets") val overlayAssets: List<Asset>?) : Serializable {
    /**
     * aspectRatio holds strings such as "16_9" or "2_3", compared as text.
     */
    data class Asset(
        @SerializedName("aspect_ratio") val aspectRatio: String?,
        @SerializedName("thumbnails") val thumbnails: Thumbnails?,
    ) : Serializable
}

/**
 * A JSON string with no matching constant is read by Gson as null, which the overlay filter treats
 * like DEFAULT.
 */
enum class ThumbnailType {
    @SerializedName("vertical") VERTICAL,
    @SerializedName("vertical_featured") VERTICAL_FEATURED,
    @SerializedName("square") SQUARE,
    @SerializedName("default") DEFAULT,
}

/**
 * An unknown type string is read as null, which is why the type field is nullable.
 */
enum class CollectionType {
    @SerializedName("series") SERIES,
    @SerializedName("season") SEASON,
    @SerializedName("movie") MOVIE,
    @SerializedName("playlist") PLAYLIST,
    @SerializedName("category") CATEGORY,
}
