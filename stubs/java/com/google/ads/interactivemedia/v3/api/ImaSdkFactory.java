package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/** Stand-in for the IMA SDK (v3): makes loaders, display containers and requests. */
public class ImaSdkFactory {
    private static final ImaSdkFactory s_instance = new ImaSdkFactory();

    private ImaSdkFactory() {}

    public static ImaSdkFactory getInstance() { return s_instance; }
    public AdsLoader createAdsLoader(Context context) { return new AdsLoader(); }
    public AdDisplayContainer createAdDisplayContainer() { return new AdDisplayContainer(); }
    public AdsRequest createAdsRequest() { return new AdsRequest(); }
}
