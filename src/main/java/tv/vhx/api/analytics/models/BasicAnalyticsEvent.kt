package tv.vhx.api.analytics.models

/** The typed events a third-party integration is given. */
sealed class BasicAnalyticsEvent

data class ScreenAnalyticsEvent(val screenName: String) : BasicAnalyticsEvent()

data class SearchAnalyticsEvent(val searchQuery: String) : BasicAnalyticsEvent()

data object RegisteredAnalyticsEvent : BasicAnalyticsEvent()

data object LoginAnalyticsEvent : BasicAnalyticsEvent()

data object StartFreeTrialEvent : BasicAnalyticsEvent()

/** A step of buying a product: its [price] in [currencyCode] and the [paymentTerm] deduced for it. */
data class PurchaseFlowAnalyticsEvent(
    val type: Type,
    val price: Double,
    val currencyCode: String,
    val productId: String,
    val productTitle: String?,
    val paymentTerm: PaymentTerm,
) : BasicAnalyticsEvent() {
    enum class Type { ADD_TO_CART, BEGIN_CHECKOUT, PURCHASE, SUBSCRIBE }
}
