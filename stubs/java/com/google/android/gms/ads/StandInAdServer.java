package com.google.android.gms.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Mobile Ads (pre-v20 API), no part of the real SDK: there is no network, so
 * this holds what the ad server would answer for an ad unit id; only tests fill it. A unit with no
 * entry gets no fill (onAdFailedToLoad(3)). An entry {class name, parameter} names the custom event
 * that mediation runs with that server parameter; {null, null} is an ad of the server's own.
 */
public final class StandInAdServer {
    public static final Map<String, String[]> units = new ConcurrentHashMap<String, String[]>();

    private StandInAdServer() {}
}
