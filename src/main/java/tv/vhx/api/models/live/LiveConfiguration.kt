/*
 * Wraps optional live chat settings, annotated for both Gson and Moshi-generated parsing and also
 * Java-serializable.
 */
package tv.vhx.api.models.live

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class LiveConfiguration(
    @SerializedName("chat")
    val chat: LiveChatConfiguration? = null
) : Serializable {
    /**
     * A fixed serial version keeps stored instances readable while the class shape stays
     * compatible.
     */
    companion object {
        private const val serialVersionUID = -2097328300L
    }
}
