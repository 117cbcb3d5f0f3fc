package com.valrebex.player.ott.models.video

import com.valrebex.player.ott.models.Item
import java.io.Serializable
import tv.vhx.api.models.video.playstate.PlayState

/** A playable item. */
interface OttVideo : Item

/** What the player needs to start a video: its id, whether it is live, and where to resume. */
data class OttVideoInfo(
    val id: Long,
    val title: String? = null,
    val isLiveVideo: Boolean = false,
    val playState: PlayState? = null,
) : Serializable
