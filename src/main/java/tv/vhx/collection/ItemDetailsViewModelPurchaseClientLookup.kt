/*
 * Queries the user's purchases API for an item and returns the purchase info of the first
 * PurchasedProduct in the reply, or null when there is none; the item must be an OTTProduct.
 */
package tv.vhx.collection

import com.valrebex.player.ott.models.Item
import kotlinx.coroutines.rx2.await
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.product.OTTProduct
import tv.vhx.api.models.product.PurchaseInfo
import tv.vhx.api.models.product.purchased.PurchasedProduct

internal suspend fun ItemDetailsViewModel.findPurchaseInfo(userApiClient: VimeoOTTApiClient.UserApiClient, item: Item): PurchaseInfo? {
    val result = userApiClient.purchasesApi.item((item as OTTProduct).id).await()
    return result.items.filterIsInstance<PurchasedProduct>().firstOrNull()?.purchaseInfo
}
