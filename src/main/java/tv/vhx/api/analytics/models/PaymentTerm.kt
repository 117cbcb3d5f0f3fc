/*
 * Maps each payment term to an analytics category string and a content type string.
 */
package tv.vhx.api.analytics.models

enum class PaymentTerm {
    monthly, yearly, purchase, rental;
    val category: String
        get() = when (this) {
            monthly -> "subscription"
            yearly -> "subscription"
            purchase -> "buy"
            rental -> "buy"
        }

    /**
     * Non-subscription terms use the enum name. For example, rental gives "rental".
     */
    val contentType: String
        get() = when (this) {
            monthly -> "subscription"
            yearly -> "subscription"
            else -> name
        }
}
