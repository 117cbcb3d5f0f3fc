package tv.vhx.api.models.item

import com.valrebex.player.ott.models.Item
import tv.vhx.controllers.access.AccessController
import tv.vhx.ui.item.ItemContext

/** Whether the signed-in customer (if any) may not watch the item in its context. */
val ItemContext<*>.isLocked: Boolean
    get() = !AccessController.canWatch(this)

fun Item.getListThumbnailOrBlank(): String = thumbnails?.medium ?: ""
