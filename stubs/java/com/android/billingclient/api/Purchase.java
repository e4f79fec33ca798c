package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing (the library is not served by a reachable registry):
 * a purchase, read from the JSON the store signed ("productIds", "purchaseState" 1 purchased /
 * 2 pending, "purchaseToken", "quantity", "acknowledged") and that JSON's signature.
 */
public class Purchase
{
    private final String json;
    private final String signature;
    private final JSONObject data;
    /** Set by the client stand-in when the store acknowledges it. */
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException
    {
        this.json = json;
        this.signature = signature;
        this.data = new JSONObject(json);
        this.acknowledged = data.optBoolean("acknowledged");
    }

    /** The signed JSON. */
    public String b()
    {
        return json;
    }

    /** The signature of the JSON. */
    public String g()
    {
        return signature;
    }

    /** The product ids. */
    public List<String> c()
    {
        List<String> ids = new ArrayList<String>();
        JSONArray array = data.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++)
        {
            ids.add(array.optString(i));
        }
        return ids;
    }

    /** The purchase state: 1 purchased, 2 pending, 0 unspecified. */
    public int d()
    {
        return data.optInt("purchaseState");
    }

    /** The purchase token. */
    public String e()
    {
        return data.optString("purchaseToken");
    }

    /** The quantity. */
    public int f()
    {
        return data.optInt("quantity", 1);
    }

    /** Whether the store has acknowledged it. */
    public boolean h()
    {
        return acknowledged;
    }

    @Override
    public String toString()
    {
        return "Purchase{" + json + "}";
    }
}
