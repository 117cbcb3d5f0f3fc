package tv.vhx.api.models.video

import com.google.gson.annotations.SerializedName
import com.valrebex.player.ott.models.Item
import com.valrebex.player.ott.models.video.OttVideo
import java.io.Serializable
import tv.vhx.api.models.Thumbnails
import tv.vhx.api.models.product.OTTProduct

data class Video(
    @SerializedName("id") override val id: Long,
    @SerializedName("title") override val title: String?,
    @SerializedName("description") val description: String? = null,
    @SerializedName("thumbnails") override val thumbnails: Thumbnails? = null,
    /** In seconds. */
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("is_free") override val isFree: Boolean = false,
    @SerializedName("is_live") val isLive: Boolean = false,
    @SerializedName("thumbnail_badges") val thumbnailBadges: List<ThumbnailBadge>? = null,
    @SerializedName("chapters") val chapters: List<Chapter>? = null,
) : OttVideo, OTTProduct

/** A part of a video, from [start] seconds in to the next chapter's start. */
data class Chapter(
    @SerializedName("title") val title: String,
    @SerializedName("start") val start: Long,
) : Serializable

/** A video kept for offline viewing, with the name of the collection it came from. */
data class OfflineVideo(
    @SerializedName("id") override val id: Long,
    @SerializedName("title") override val title: String?,
    @SerializedName("thumbnails") override val thumbnails: Thumbnails? = null,
    @SerializedName("parent_name") val parentName: String? = null,
) : Item

/** A status badge shown on a thumbnail, e.g. "New" or "Leaving soon". */
data class ThumbnailBadge(
    @SerializedName("type") val type: String?,
    @SerializedName("text") val text: String?,
) : Serializable

/** Where a video's streams can be fetched from. */
data class VideoDelivery(@SerializedName("streams") val streams: List<Stream>) {
    data class Stream(
        @SerializedName("method") val method: String,
        @SerializedName("url") val url: String,
        /** The licence server of a protected stream. */
        @SerializedName("license_url") val licenseUrl: String? = null,
    )
}
