package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK (v3): an error, told by its message. */
public class AdError {
    private final String m_message;

    AdError(String message) {
        m_message = message;
    }

    @Override public String toString() { return m_message; }
}
