package tv.vhx.api.models.product

import tv.vhx.extension.orZero

/**
 * A product of the app store's billing, as a product screen shows it: [price] is the store's
 * formatted price, [priceValue] its amount in [currencyCode]; trial and rental periods in days.
 */
data class InAppProduct(
    val id: String,
    val title: String?,
    val price: String?,
    val priceValue: Double?,
    val currencyCode: String?,
    val trialPeriod: Int? = null,
    val rentalPeriodInDays: Long? = null,
) {
    val priceValueOrZero: Double get() = priceValue.orZero()
}
