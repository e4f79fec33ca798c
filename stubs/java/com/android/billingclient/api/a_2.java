package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import m2.l_2;

/**
 * Stand-in for Google Play Billing's client (the library is not served by a reachable registry).
 * No store, no network: it answers on the main thread through the listeners it is given. It
 * answers unpaid: it lists the products asked for, owns nothing, and a purchase flow ends without
 * a purchase (USER_CANCELED). Only the tests fill the store below (see PaidStore in the tests).
 */
public class a_2
{
    // The store; an unpaid one that connects, unless a test says otherwise.
    static int setupCode = 0;
    static final Set<String> unknownIds = new HashSet<String>();
    static final Map<String, List<Purchase>> owned = new HashMap<String, List<Purchase>>();
    static final List<Purchase> sold = new ArrayList<Purchase>();

    public interface PurchasesListener
    {
        void onResult(e_2 result, List<Purchase> purchases);
    }

    public interface ProductsListener
    {
        void onResult(e_2 result, h_2 products);
    }

    public interface AcknowledgeListener
    {
        void onResult(e_2 result);
    }

    public interface ConsumeListener
    {
        void onResult(e_2 result, String token);
    }

    public interface ConfigListener
    {
        void onResult(e_2 result, c_2 config);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final l_2 purchasesListener;
    // 0 disconnected, 1 connecting, 2 connected, 3 closed
    private int state = 0;

    private a_2(l_2 purchasesListener)
    {
        this.purchasesListener = purchasesListener;
    }

    public static Builder i(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private l_2 listener;

        public Builder c(f_2 pendingPurchases)
        {
            return this;
        }

        public Builder b()
        {
            return this;
        }

        public Builder d(l_2 listener)
        {
            this.listener = listener;
            return this;
        }

        public a_2 a()
        {
            return new a_2(listener);
        }
    }

    private static e_2 result(int code)
    {
        return e_2.d().d(code).a();
    }

    /** The connection state. */
    public int e()
    {
        return state;
    }

    /** Whether it is ready. */
    public boolean g()
    {
        return state == 2;
    }

    /** Starts a connection. */
    public void l(m2.c_2 listener)
    {
        state = 1;
        main.post(() -> {
            state = setupCode == 0 ? 2 : 0;
            listener.onBillingSetupFinished(result(setupCode));
        });
    }

    /** Ends the connection. */
    public void c()
    {
        state = 3;
    }

    /** Whether a feature is supported: every one, once connected (SERVICE_DISCONNECTED before). */
    public e_2 f(String feature)
    {
        return result(g() ? 0 : -1);
    }

    /** Lists the products asked for. */
    public void j(g_2 params, ProductsListener listener)
    {
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        List<i_2> unfetched = new ArrayList<i_2>();
        for (g_2.b_2 product : params.products)
        {
            if (unknownIds.contains(product.productId))
            {
                unfetched.add(new i_2(product.productId, product.productType));
            }
            else
            {
                found.add(new ProductDetails(product.productId, product.productType));
            }
        }
        main.post(() -> listener.onResult(result(0), new h_2(found, unfetched)));
    }

    /** The owned purchases of a product type. */
    public void k(m2.m_2 params, PurchasesListener listener)
    {
        List<Purchase> list = owned.containsKey(params.type)
                ? new ArrayList<Purchase>(owned.get(params.type)) : new ArrayList<Purchase>();
        main.post(() -> listener.onResult(result(0), list));
    }

    /** The country of the store: the device's. */
    public void d(m2.g_2 params, ConfigListener listener)
    {
        main.post(() -> listener.onResult(result(0), new c_2(Locale.getDefault().getCountry())));
    }

    /** A purchase flow: it ends with what the store sells for the product, else USER_CANCELED. */
    public e_2 h(Activity activity, d_2 params)
    {
        ProductDetails product = params.products.get(0).product;
        main.post(() -> {
            for (Purchase purchase : sold)
            {
                if (purchase.c().contains(product.getProductId()))
                {
                    sold.remove(purchase);
                    if (!owned.containsKey(product.getProductType()))
                    {
                        owned.put(product.getProductType(), new ArrayList<Purchase>());
                    }
                    owned.get(product.getProductType()).add(purchase);
                    List<Purchase> bought = new ArrayList<Purchase>();
                    bought.add(purchase);
                    purchasesListener.onPurchasesUpdated(result(0), bought);
                    return;
                }
            }
            purchasesListener.onPurchasesUpdated(result(1), null);
        });
        return result(0);
    }

    private static Purchase ownedWithToken(String token)
    {
        for (List<Purchase> purchases : owned.values())
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.e().equals(token))
                {
                    return purchase;
                }
            }
        }
        return null;
    }

    /** Acknowledges an owned purchase (ITEM_NOT_OWNED for another token). */
    public void a(m2.a_2 params, AcknowledgeListener listener)
    {
        Purchase purchase = ownedWithToken(params.token);
        if (purchase != null)
        {
            purchase.acknowledged = true;
        }
        main.post(() -> listener.onResult(result(purchase != null ? 0 : 8)));
    }

    /** Consumes an owned purchase: the store owns it no more (ITEM_NOT_OWNED for another token). */
    public void b(m2.e_2 params, ConsumeListener listener)
    {
        Purchase purchase = ownedWithToken(params.token);
        for (List<Purchase> purchases : owned.values())
        {
            purchases.remove(purchase);
        }
        main.post(() -> listener.onResult(result(purchase != null ? 0 : 8), params.token));
    }
}
