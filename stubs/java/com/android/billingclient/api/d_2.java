package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): the products of a purchase flow. */
public class d_2
{
    final List<b_2> products;

    private d_2(List<b_2> products)
    {
        this.products = products;
    }

    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<b_2> products;

        public Builder b(List<b_2> products)
        {
            this.products = products;
            return this;
        }

        public d_2 a()
        {
            return new d_2(products);
        }
    }

    /** One product of the flow, with the offer token of a subscription. */
    public static class b_2
    {
        final ProductDetails product;
        final String offerToken;

        private b_2(ProductDetails product, String offerToken)
        {
            this.product = product;
            this.offerToken = offerToken;
        }

        public static a_2 a()
        {
            return new a_2();
        }

        public static class a_2
        {
            private ProductDetails product;
            private String offerToken;

            public a_2 c(ProductDetails product)
            {
                this.product = product;
                return this;
            }

            public a_2 b(String offerToken)
            {
                this.offerToken = offerToken;
                return this;
            }

            public b_2 a()
            {
                return new b_2(product, offerToken);
            }
        }
    }
}
