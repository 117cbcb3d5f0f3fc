/*
 * Turns each typed event into a ThirdPartyAnalytics event through the event helper and logs it
 * with the third-party service. Every event gets the platform parameter.
 */
package tv.vhx.api.analytics

import com.thirdparty.analytics.ThirdPartyAnalytics
import tv.vhx.api.analytics.models.LoginAnalyticsEvent
import tv.vhx.api.analytics.models.PurchaseFlowAnalyticsEvent
import tv.vhx.api.analytics.models.RegisteredAnalyticsEvent
import tv.vhx.api.analytics.models.ScreenAnalyticsEvent
import tv.vhx.api.analytics.models.SearchAnalyticsEvent
import tv.vhx.api.analytics.models.StartFreeTrialEvent

/** The third-party integration the app registers: hands the typed events, with the platform, to the third-party service. */
class LoggedThirdPartyAnalyticsIntegration : ThirdPartyAnalyticsIntegration<ThirdPartyAnalytics.Event>() {

    override fun parseScreenEvent(event: ScreenAnalyticsEvent) = event("screen_view", "screen_name" to event.screenName)

    override fun parseSearchEvent(event: SearchAnalyticsEvent) = event("search", "search_term" to event.searchQuery)

    override fun parseRegisteredEvent(event: RegisteredAnalyticsEvent) = event("sign_up")

    override fun parseLoginEvent(event: LoginAnalyticsEvent) = event("login")

    /**
     * The event name is the type in lower case, e.g. ADD_TO_CART becomes "add_to_cart".
     */
    override fun parsePurchaseFlowEvent(event: PurchaseFlowAnalyticsEvent) = event(
        event.type.name.lowercase(),
        "value" to event.price,
        "currency" to event.currencyCode,
        "item_id" to event.productId,
        "item_name" to event.productTitle,
        "item_category" to event.paymentTerm.category,
        "content_type" to event.paymentTerm.contentType,
    )

    override fun parseStartFreeTrialEvent(event: StartFreeTrialEvent) = event("start_trial")

    /**
     * Logs the events one at a time, in list order.
     */
    override fun track(parsedEvents: List<ThirdPartyAnalytics.Event>) = parsedEvents.forEach(ThirdPartyAnalytics::logEvent)

    /**
     * The platform pair comes last, so mapOf keeps it over any earlier pair with the same key.
     */
    private fun event(name: String, vararg params: Pair<String, Any?>) =
        ThirdPartyAnalytics.Event(name, mapOf(*params, CUSTOM_PARAM_PLATFORM to platform))
}
