package tv.vhx.util

import java.io.Serializable

object DeepLinkHelper {

    /** What a deep link opens; [season] is a zero-based index into the series' seasons. */
    data class DeepLinkParameters(
        val collectionId: Long? = null,
        val videoId: Long? = null,
        val liveEventId: Long? = null,
        val season: Int? = null,
    ) : Serializable
}
