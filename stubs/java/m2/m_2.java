package m2;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): a query of owned purchases, by product type ("inapp" or "subs"). */
public class m_2
{
    public final String type;

    private m_2(String type)
    {
        this.type = type;
    }

    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String type;

        public Builder b(String type)
        {
            this.type = type;
            return this;
        }

        public m_2 a()
        {
            return new m_2(type);
        }
    }
}
