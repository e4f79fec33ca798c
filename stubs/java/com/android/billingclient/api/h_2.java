package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): the answer to a product query, the products found and those not found. */
public class h_2
{
    private final List<ProductDetails> found;
    private final List<i_2> unfetched;

    h_2(List<ProductDetails> found, List<i_2> unfetched)
    {
        this.found = found;
        this.unfetched = unfetched;
    }

    public List<ProductDetails> a()
    {
        return found;
    }

    public List<i_2> b()
    {
        return unfetched;
    }
}
