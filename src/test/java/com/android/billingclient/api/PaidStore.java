package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Test side of the Play Billing stand-in: the only code that fills its store (purchases owned or
 * sold, products it does not know, a failing connection). Made purchases carry a signature that no
 * key of the game's made.
 */
public final class PaidStore
{
    public static void reset()
    {
        a_2.setupCode = 0;
        a_2.unknownIds.clear();
        a_2.owned.clear();
        a_2.sold.clear();
    }

    public static void failSetup(int code)
    {
        a_2.setupCode = code;
    }

    public static void unknown(String productId)
    {
        a_2.unknownIds.add(productId);
    }

    public static Purchase purchase(String productId, String token) throws JSONException
    {
        return new Purchase("{\"productIds\":[\"" + productId + "\"],\"purchaseState\":1,\"purchaseToken\":\""
                + token + "\"}", "c2lnbmF0dXJl");
    }

    public static Purchase own(String type, String productId, String token) throws JSONException
    {
        Purchase purchase = purchase(productId, token);
        if (!a_2.owned.containsKey(type))
        {
            a_2.owned.put(type, new ArrayList<Purchase>());
        }
        a_2.owned.get(type).add(purchase);
        return purchase;
    }

    public static Purchase sell(String productId, String token) throws JSONException
    {
        Purchase purchase = purchase(productId, token);
        a_2.sold.add(purchase);
        return purchase;
    }

    public static boolean owns(Purchase purchase)
    {
        for (java.util.List<Purchase> purchases : a_2.owned.values())
        {
            if (purchases.contains(purchase))
            {
                return true;
            }
        }
        return false;
    }
}
