package tv.vhx.controllers.access

import tv.vhx.VHXApplication
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.product.OTTProduct
import tv.vhx.ui.item.ItemContext

object AccessController {

    /**
     * A free item can be watched by anyone; otherwise the signed-in customer needs an active stored
     * purchase of the item or of a collection it was reached through.
     */
    fun canWatch(context: ItemContext<*>): Boolean {
        if ((context.item as? OTTProduct)?.isFree == true) return true
        if (!VHXApplication.preferences.isLoggedIn) return false
        val productIds = listOf(context.item.id) + generateSequence(context.parent) { it.parent }.map { it.id }
        return productIds.any { id -> VimeoOTTLocalStorage.PurchaseStorage.find(id)?.isActive == true }
    }
}
