/*
 * The Gson model of an item in the customer's purchases list.
 */
package tv.vhx.api.models.product.purchased

import com.google.gson.annotations.SerializedName
import com.valrebex.player.ott.models.Item
import tv.vhx.api.models.Thumbnails
import tv.vhx.api.models.product.PurchaseInfo

/**
 * purchaseInfo may be null, and PurchasesApi skips such products.
 */
data class PurchasedProduct(
    @SerializedName("id") override val id: Long,
    @SerializedName("title") override val title: String?,
    @SerializedName("thumbnails") override val thumbnails: Thumbnails? = null,
    @SerializedName("purchase_info") val purchaseInfo: PurchaseInfo?,
) : Item
