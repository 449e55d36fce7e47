package app.ads;

import kotlin.jvm.internal.Intrinsics;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Resolves offer information from a {@link ProductDetails} product by base plan ID.
 */
public final class OfferResolver {
    /** Singleton instance. */
    public static final OfferResolver INSTANCE = new OfferResolver();

    private OfferResolver() {}

    /**
     * Finds the offer matching the given base plan ID, determines whether a
     * trial is available (free first pricing phase), and extracts the
     * formatted price.
     *
     * @param productDetails product details containing subscription offers
     * @param basePlanId     the base plan ID to match
     * @return offer information, or {@code null} if no matching offer is found
     */
    public static OfferInfo getOfferInfo(ProductDetails productDetails, String basePlanId) {
        // Null arguments throw immediately instead of failing later inside the lookup.
        Intrinsics.checkNotNullParameter(productDetails, "productDetails");
        Intrinsics.checkNotNullParameter(basePlanId, "basePlanId");

        ProductDetails.SubscriptionOfferDetails offer = INSTANCE.findOfferByBasePlan(productDetails, basePlanId);
        if (offer == null) return null;

        String token = offer.getOfferToken();
        Intrinsics.checkNotNullExpressionValue(token, "getOfferToken(...)");

        List<ProductDetails.PricingPhase> pricingPhases = offer.getPricingPhases().getPricingPhaseList();
        Intrinsics.checkNotNullExpressionValue(pricingPhases, "getPricingPhaseList(...)");

        // A free first phase means a trial exists, and the price then comes from the second phase.
        // Phases [0 micros, "$4.99"] give trial=true with price "$4.99". Phases ["$4.99"] give
        // trial=false with price "$4.99". An empty list gives no trial and price "".
        ProductDetails.PricingPhase firstPhase = CollectionsKt.getOrNull(pricingPhases, 0);
        boolean trialAvailable = firstPhase != null && firstPhase.getPriceAmountMicros() == 0L;

        int priceIndex = trialAvailable ? 1 : 0;
        ProductDetails.PricingPhase priceElement = CollectionsKt.getOrNull(pricingPhases, priceIndex);
        String formattedPrice = priceElement != null ? priceElement.getFormattedPrice() : null;
        // A missing phase yields an empty price rather than null, so OfferInfo always holds a
        // non-null price.
        if (formattedPrice == null) formattedPrice = "";

        return new OfferInfo(token, trialAvailable, formattedPrice);
    }

    /**
     * Finds the offer matching the given base plan, or returns {@code null}
     * if the product has no offers or none matches.
     */
    private ProductDetails.SubscriptionOfferDetails findOfferByBasePlan(ProductDetails product, String basePlanId) {
        List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
        if (offers == null) return null;

        // The first offer whose base plan matches wins, in the order the product lists them.
        for (ProductDetails.SubscriptionOfferDetails element : offers) {
            element.getOfferToken();
            if (Intrinsics.areEqual(element.getBasePlanId(), basePlanId)) {
                return element;
            }
        }
        return null;
    }
}
