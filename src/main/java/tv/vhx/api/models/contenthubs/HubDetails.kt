package tv.vhx.api.models.contenthubs

import com.google.gson.annotations.SerializedName
import tv.vhx.api.models.collection.Collection
import tv.vhx.tv.home.explore.ContentHubNavType

/** The site's hub settings for a kind of device. */
data class HubsConfig(@SerializedName("nav_type") val navType: ContentHubNavType)

/** One row of a hub: a collection, and whether the row cycles through its items by itself. */
data class HubCategory(
    @SerializedName("collection") val collection: Collection,
    @SerializedName("auto_cycle") val autoCycle: Boolean = false,
)
