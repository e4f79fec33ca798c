package com.google.android.gms.ads.mediation.customevent;

/** Stand-in for Google Mobile Ads (pre-v20 API): how a custom event answers mediation. */
public interface CustomEventInterstitialListener {
    void onAdLoaded();
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onAdClicked();
    void onAdClosed();
    void onAdLeftApplication();
}
