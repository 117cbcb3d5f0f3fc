package tv.vhx.api.models.product

import com.google.gson.annotations.SerializedName
import com.valrebex.player.ott.models.Item
import java.io.Serializable
import java.util.Date

/** An item that can be bought, rented or is free. */
interface OTTProduct : Item {
    val isFree: Boolean
}

/** A customer's purchase of a product; rentals expire at [expiresAt]. */
data class PurchaseInfo(
    @SerializedName("product_id") val productId: Long,
    @SerializedName("type") val type: String?,
    @SerializedName("expires_at") val expiresAt: Date? = null,
) : Serializable {
    val isActive: Boolean get() = expiresAt?.after(Date()) ?: true
}
