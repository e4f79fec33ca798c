package m2;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): a query of the store's billing configuration. */
public class g_2
{
    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        public g_2 a()
        {
            return new g_2();
        }
    }
}
