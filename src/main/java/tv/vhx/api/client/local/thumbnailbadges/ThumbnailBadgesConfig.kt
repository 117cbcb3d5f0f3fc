package tv.vhx.api.client.local.thumbnailbadges

import com.google.gson.annotations.SerializedName

/** The site's thumbnail badge settings: whether badges show, and which badge types. */
data class ThumbnailBadgesConfig(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("badge_types") val badgeTypes: List<String>?,
)
