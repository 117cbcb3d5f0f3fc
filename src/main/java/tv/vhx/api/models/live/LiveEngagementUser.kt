/*
 * Gson models for a live chat message's author and the chat's on/off setting.
 */
package tv.vhx.api.models.live

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The author of a live chat message. */
data class LiveEngagementUser(
    @SerializedName("id") val id: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("is_creator") val isCreator: Boolean? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
)

/**
 * enabled is nullable, so a missing key gives null rather than false.
 */
data class LiveChatConfiguration(@SerializedName("enabled") val enabled: Boolean? = null) : Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps compatible class changes from breaking Java
         * deserialization.
         */
        private const val serialVersionUID = 1L
    }
}
