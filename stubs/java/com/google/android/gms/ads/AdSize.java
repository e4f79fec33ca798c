package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (pre-v20 API): the banner sizes the code picks. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize FULL_BANNER = new AdSize("FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize("LEADERBOARD");

    private final String m_name;

    private AdSize(String name) {
        m_name = name;
    }

    @Override public String toString() { return m_name; }
}
