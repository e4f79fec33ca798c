package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (v3): hands over the ads manager of a request. */
public class AdsManagerLoadedEvent {
    private final AdsManager m_adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        m_adsManager = adsManager;
    }

    public AdsManager getAdsManager() { return m_adsManager; }
}
