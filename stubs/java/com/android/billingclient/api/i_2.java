package com.android.billingclient.api;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): a product the store does not know. */
public class i_2
{
    private final String productId;
    private final String productType;

    i_2(String productId, String productType)
    {
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public String toString()
    {
        return "UnfetchedProduct{" + productId + ", " + productType + "}";
    }
}
