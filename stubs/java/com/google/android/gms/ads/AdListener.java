package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (pre-v20 API): the ad listener, every call empty unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
