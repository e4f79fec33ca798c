package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (v3): an error event. */
public class AdErrorEvent {
    private final AdError m_error;

    AdErrorEvent(String message) {
        m_error = new AdError(message);
    }

    public AdError getError() { return m_error; }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
