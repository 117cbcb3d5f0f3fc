package tv.vhx.api.analytics;

import java.util.List;
import tv.vhx.api.analytics.models.AnalyticsEvent;
import tv.vhx.api.models.product.InAppProduct;

/**
 * One destination of the app's analytics: {@link AnalyticsClient} hands it every event through
 * {@link #trackEvent}, and it tracks what it makes of them through {@link #track}.
 * In Java, so that the last tapped product and the purchase context are one getter each, which
 * Kotlin reads both as getLastTappedInApp() and as lastTappedInApp.
 */
public abstract class AnalyticsIntegration<T> {

    /** The purchase flow the last tapped product was tapped in. */
    public enum PurchaseContext { Buy, Rent, Subscription, Reactivation }

    private static InAppProduct lastTappedInApp;
    private static PurchaseContext purchaseContext;

    /** Called where a product screen taps a product: what the purchase-flow events then report. */
    public static void onProductTapped(InAppProduct product, PurchaseContext context) {
        lastTappedInApp = product;
        purchaseContext = context;
    }

    public abstract void trackEvent(AnalyticsEvent event);

    public abstract void track(List<T> parsedEvents);

    public InAppProduct getLastTappedInApp() {
        return lastTappedInApp;
    }

    public PurchaseContext getPurchaseContext() {
        return purchaseContext;
    }

    public String getLastTappedProductTitle() {
        return lastTappedInApp == null ? null : lastTappedInApp.getTitle();
    }

    public Long getLastTappedInAppRentalPeriodInDays() {
        return lastTappedInApp == null ? null : lastTappedInApp.getRentalPeriodInDays();
    }
}
