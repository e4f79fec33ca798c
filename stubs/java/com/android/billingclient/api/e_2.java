package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (the library is not served by a reachable registry):
 * the result of a store call, a response code (0 is OK) and a debug message.
 */
public class e_2
{
    private final int code;
    private final String message;

    private e_2(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public static a_2 d()
    {
        return new a_2();
    }

    /** The response code. */
    public int c()
    {
        return code;
    }

    /** The debug message. */
    public String a()
    {
        return message;
    }

    public static class a_2
    {
        private int code;
        private String message = "";

        public a_2 d(int code)
        {
            this.code = code;
            return this;
        }

        public a_2 b(String message)
        {
            this.message = message;
            return this;
        }

        public e_2 a()
        {
            return new e_2(code, message);
        }
    }
}
