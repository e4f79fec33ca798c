/*
 * Keeps both settings in package-private fields that ConsentInformation reads directly; it has no
 * public getters.
 */
package com.google.android.ump;

/** Stand-in for Google UMP's request parameters: what the code sets. */
public class ConsentRequestParameters
{
    final boolean m_underAgeOfConsent;
    final ConsentDebugSettings m_debugSettings;

    private ConsentRequestParameters(boolean underAgeOfConsent, ConsentDebugSettings debugSettings)
    {
        m_underAgeOfConsent = underAgeOfConsent;
        m_debugSettings = debugSettings;
    }

    public static class Builder
    {
        private boolean m_underAgeOfConsent;
        private ConsentDebugSettings m_debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) { m_underAgeOfConsent = underAgeOfConsent; return this; }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) { m_debugSettings = debugSettings; return this; }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(m_underAgeOfConsent, m_debugSettings); }
    }
}
