package tv.vhx.api.models.video.playstate

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** How far a video was watched: [timecode] and [duration] in seconds. */
data class PlayState(
    @SerializedName("video_id") val videoId: Long,
    @SerializedName("timecode") val timecode: Long,
    @SerializedName("duration") val duration: Long? = null,
) : Serializable

/** 0 to 100, or null without a known duration. */
val PlayState.percentageViewed: Int?
    get() = duration?.takeIf { it > 0 }?.let { (timecode * 100 / it).toInt().coerceIn(0, 100) }
