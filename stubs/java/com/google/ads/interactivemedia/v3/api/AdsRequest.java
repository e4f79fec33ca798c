package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (v3): an ads request, an ad tag for a display container. */
public class AdsRequest {
    AdDisplayContainer m_adDisplayContainer;
    String m_adTagUrl;

    AdsRequest() {}

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) { m_adDisplayContainer = adDisplayContainer; }
    public void setAdTagUrl(String adTagUrl) { m_adTagUrl = adTagUrl; }
}
