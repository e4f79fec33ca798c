package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (v3): an ad event of a type. */
public class AdEvent {
    private final AdEventType m_type;

    AdEvent(AdEventType type) {
        m_type = type;
    }

    public AdEventType getType() { return m_type; }

    public enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CLICKED, COMPLETED, CONTENT_RESUME_REQUESTED }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
