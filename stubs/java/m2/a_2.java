package m2;

/** Stand-in for Google Play Billing (the library is not served by a reachable registry): an acknowledgement, of a purchase token. */
public class a_2
{
    public final String token;

    private a_2(String token)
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

        public a_2 a()
        {
            return new a_2(token);
        }
    }
}
