package com.android.billingclient.api;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): the pending-purchases settings of a client (nothing to keep here). */
public class f_2
{
    public static Builder c()
    {
        return new Builder();
    }

    public static class Builder
    {
        public Builder b()
        {
            return this;
        }

        public f_2 a()
        {
            return new f_2();
        }
    }
}
