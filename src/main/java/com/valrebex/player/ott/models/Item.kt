package com.valrebex.player.ott.models

import java.io.Serializable
import tv.vhx.api.models.Thumbnails

/** Anything the catalogue lists: videos, collections, purchased products. */
interface Item : Serializable {
    val id: Long
    val title: String?
    val thumbnails: Thumbnails?
}
