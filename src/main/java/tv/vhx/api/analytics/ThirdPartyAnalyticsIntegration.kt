/*
 * Turns generic platform events into typed events that a concrete integration converts to its own
 * payload type T. trackEvent picks the typed events from the event name; purchase-flow events take
 * price, currency, product and payment term from the last tapped in-app product. track() hands
 * each typed event to its parse hook, and only a non-null result goes to the inherited
 * track(list).
 */
package tv.vhx.api.analytics

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.models.AnalyticsEvent
import tv.vhx.api.analytics.models.AnalyticsPlatformEvent
import tv.vhx.api.analytics.models.BasicAnalyticsEvent
import tv.vhx.api.analytics.models.LoginAnalyticsEvent
import tv.vhx.api.analytics.models.PaymentTerm
import tv.vhx.api.analytics.models.PurchaseFlowAnalyticsEvent
import tv.vhx.api.analytics.models.RegisteredAnalyticsEvent
import tv.vhx.api.analytics.models.ScreenAnalyticsEvent
import tv.vhx.api.analytics.models.SearchAnalyticsEvent
import tv.vhx.api.analytics.models.StartFreeTrialEvent
import tv.vhx.extension.orZero
import tv.vhx.util.Branded
import tv.vhx.util.Device

/**
 * Defaults to true, so a conversion also emits a PURCHASE event unless a subclass passes false.
 */
abstract class ThirdPartyAnalyticsIntegration<T>(val sendPurchaseEventOnSubscriptions: Boolean = true) : AnalyticsIntegration<T>() {

    companion object {
        const val CUSTOM_PARAM_PLATFORM = "platform"
    }

    /**
     * Computed once, on first read. Fire devices are checked before the generic TV type, so a Fire
     * TV never falls through to "android tv".
     */
    protected val platform: String by lazy {
        when {
            Device.isFireTv() -> "fire tv"
            Device.isFireTablet() -> "fire tablet"
            Device.type == Device.Type.TV -> "android tv"
            else -> "android"
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------------

    /**
     * Send the static events with specific types to the overridable event handlers of a particular
     * integration.
     */
    override fun trackEvent(event: AnalyticsEvent) {
        // Other event classes are dropped without output. So are platform events whose name
        // matches no branch.
        if (event is AnalyticsPlatformEvent) {
            when (event.name) {
                PlatformEventType.SCREEN.value -> {
                    // A screen event with no screen name throws here. A search event with no query
                    // does the same below.
                    val screenName = event.screenName!!
                    ScreenAnalyticsEvent(screenName).track()
                }
                PlatformEventType.SEARCH.value -> {
                    val searchQuery = event.searchQuery!!
                    SearchAnalyticsEvent(searchQuery).track()
                }
                PlatformEventType.ACCOUNT_CREATED.value -> {
                    RegisteredAnalyticsEvent.track()
                }
                PlatformEventType.AUTHENTICATION.value -> {
                    LoginAnalyticsEvent.track()
                }
                PlatformEventType.SUBSCRIBE_TAPPED.value -> {
                    buildPurchaseFlowEvent(PurchaseFlowAnalyticsEvent.Type.ADD_TO_CART).track()
                }
                PlatformEventType.PURCHASE_STARTED.value -> {
                    buildPurchaseFlowEvent(PurchaseFlowAnalyticsEvent.Type.BEGIN_CHECKOUT).track()
                }
                PlatformEventType.PURCHASE_COMPLETED.value -> {
                    buildPurchaseFlowEvent(PurchaseFlowAnalyticsEvent.Type.PURCHASE).track()
                }
                // One conversion can give up to three events: SUBSCRIBE always, PURCHASE when
                // sendPurchaseEventOnSubscriptions is set, and a free-trial start when the trial
                // period is above zero. A missing product or trial period counts as zero.
                PlatformEventType.CONVERSION.value -> {
                    buildPurchaseFlowEvent(PurchaseFlowAnalyticsEvent.Type.SUBSCRIBE).track()
                    if (sendPurchaseEventOnSubscriptions) {
                        buildPurchaseFlowEvent(PurchaseFlowAnalyticsEvent.Type.PURCHASE).track()
                    }
                    val trialPeriod = getLastTappedInApp()?.trialPeriod.orZero()
                    if (trialPeriod > 0) {
                        StartFreeTrialEvent.track()
                    }
                }
            }
        }
    }

    /**
     * Picks the parse hook for the event's runtime type. The when has no else branch, so each new
     * subtype needs a case here. A null from the hook means nothing is sent.
     */
    protected fun BasicAnalyticsEvent.track() = when (this) {
        is ScreenAnalyticsEvent -> parseScreenEvent(this)
        is SearchAnalyticsEvent -> parseSearchEvent(this)
        is RegisteredAnalyticsEvent -> parseRegisteredEvent(this)
        is LoginAnalyticsEvent -> parseLoginEvent(this)
        is PurchaseFlowAnalyticsEvent -> parsePurchaseFlowEvent(this)
        is StartFreeTrialEvent -> parseStartFreeTrialEvent(this)
    }?.let { track(listOf(it)) }

    /**
     * Every hook defaults to null, so an integration sends only the event kinds it overrides.
     */
    open fun parseScreenEvent(event: ScreenAnalyticsEvent): T? = null
    open fun parseSearchEvent(event: SearchAnalyticsEvent): T? = null
    open fun parseRegisteredEvent(event: RegisteredAnalyticsEvent): T? = null
    open fun parseLoginEvent(event: LoginAnalyticsEvent): T? = null
    open fun parsePurchaseFlowEvent(event: PurchaseFlowAnalyticsEvent): T? = null
    open fun parseStartFreeTrialEvent(event: StartFreeTrialEvent): T? = null


    /**
     * Exceptions thrown here are not caught and leave trackEvent. In a conversion, a failure on
     * SUBSCRIBE stops the events that would follow it.
     */
    protected fun buildPurchaseFlowEvent(purchaseFlowEventType: PurchaseFlowAnalyticsEvent.Type) : PurchaseFlowAnalyticsEvent {
        val lastTappedInApp = getLastTappedInApp()

        // Needs both a currency code and a price above zero. For example, a product priced 0 goes
        // to the error branch.
        return if (lastTappedInApp?.currencyCode != null && lastTappedInApp.priceValueOrZero > 0) {
            val paymentTerm = when {
                // The purchase context is checked before the product id, so a buy or rent is
                // tagged purchase even when the id matches a subscription id.
                getPurchaseContext() == PurchaseContext.Buy -> {
                    PaymentTerm.purchase
                }
                getPurchaseContext() == PurchaseContext.Rent -> {
                    PaymentTerm.purchase
                }
                lastTappedInApp.id == Branded.yearlySubscriptionId -> {
                    PaymentTerm.yearly
                }
                lastTappedInApp.id == Branded.monthlySubscriptionId -> {
                    PaymentTerm.monthly
                }
                else -> {
                    // Reached when there is no buy or rent context and the id matches neither
                    // subscription id.
                    throw IllegalStateException("Couldn't deduce the payment term")
                }
            }

            PurchaseFlowAnalyticsEvent(
                    purchaseFlowEventType,
                    lastTappedInApp.priceValueOrZero,
                    lastTappedInApp.currencyCode,
                    lastTappedInApp.id,
                    getLastTappedProductTitle(),
                    paymentTerm)
        } else {
            // Without a tapped product that has a currency and a positive price the event can't be built
            if (VHXApplication.isUsingQaServer) {
                // The toast shows only on the QA server. The exception below is thrown either way.
                VHXApplication.showToast("Missing price: ${lastTappedInApp?.priceValue} ${lastTappedInApp?.currencyCode}")
            }
            throw Exception("Missing price: ${lastTappedInApp?.priceValue} ${lastTappedInApp?.currencyCode}")
        }
    }
}
