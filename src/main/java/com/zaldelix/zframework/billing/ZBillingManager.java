package com.zaldelix.zframework.billing;

/**
 * The billing service ZView hands to the engine under "billing" when one is set.
 */
public abstract class ZBillingManager
{
    /**
     * A product known before the store answers: its id, shown price and amount.
     */
    public static class HardcodeProductDescription
    {
        public final String id;
        public final String price;
        public final int amount;

        public HardcodeProductDescription(String id, String price, int amount)
        {
            this.id = id;
            this.price = price;
            this.amount = amount;
        }
    }
}
