package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served by a reachable registry):
 * a product the store lists. It knows only what was asked for (id and type): no prices, no
 * subscription offers.
 */
public class ProductDetails
{
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType)
    {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId()
    {
        return productId;
    }

    public String getProductType()
    {
        return productType;
    }

    /** The offers of a subscription; none here. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return "ProductDetails{" + productId + ", " + productType + "}";
    }

    public static class SubscriptionOfferDetails
    {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases)
        {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken()
        {
            return offerToken;
        }

        public PricingPhases getPricingPhases()
        {
            return pricingPhases;
        }
    }

    public static class PricingPhases
    {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases)
        {
            this.phases = phases;
        }

        public List<PricingPhase> a()
        {
            return phases;
        }
    }

    public static class PricingPhase
    {
        private final long priceAmountMicros;

        PricingPhase(long priceAmountMicros)
        {
            this.priceAmountMicros = priceAmountMicros;
        }

        public long getPriceAmountMicros()
        {
            return priceAmountMicros;
        }
    }
}
