package m2;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): a consumption, of a purchase token. */
public class e_2
{
    public final String token;

    private e_2(String token)
    {
        this.token = token;
    }

    public static Builder b()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String token;

        public Builder b(String token)
        {
            this.token = token;
            return this;
        }

        public e_2 a()
        {
            return new e_2(token);
        }
    }
}
