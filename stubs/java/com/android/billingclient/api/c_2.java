package com.android.billingclient.api;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): the store's billing configuration, its country code. */
public class c_2
{
    private final String countryCode;

    c_2(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String a()
    {
        return countryCode;
    }
}
