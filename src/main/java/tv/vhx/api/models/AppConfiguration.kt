/*
 * Holds app configuration, currently just an optional live section, readable by both Moshi and
 * Gson and Java-serializable.
 */
package tv.vhx.api.models

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass
import java.io.Serializable
import tv.vhx.api.models.live.LiveConfiguration

@JsonClass(generateAdapter = true)
data class AppConfiguration(
    @SerializedName("live")
    val live: LiveConfiguration? = null,
) : Serializable {
    companion object {
        private const val serialVersionUID = -802162181L
    }
}
