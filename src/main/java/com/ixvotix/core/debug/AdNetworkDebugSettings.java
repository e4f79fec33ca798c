/*
 * Runtime switches per ad format, kept in two maps keyed by AdFormat. A format with no entry
 * counts as enabled and not loading. AdFormat converts to and from the ints 1 to 3 with toInt and
 * fromInt.
 */
package com.ixvotix.core.debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Enable/disable showing ads at runtime.
 */
public class AdNetworkDebugSettings {
    private final Map<AdFormat, Boolean> m_enabled = new HashMap();
    private final Map<AdFormat, Boolean> m_loading = new HashMap();

    public enum AdFormat {
        InterstitialAd(1),
        NativeBanner(2),
        RegularBanner(3);


        private int m_value = 0;
        AdFormat(int value) {
            this.m_value = value;
        }

        /**
         * Inverse of toInt; for example 2 gives NativeBanner, and any value outside 1 to 3, such
         * as 0 or 4, throws IllegalArgumentException.
         */
        public static AdFormat fromInt(int value) {
            switch(value) {
                case 1:
                    return InterstitialAd;
                case 2:
                    return NativeBanner;
                case 3:
                    return RegularBanner;
            }
            throw new IllegalArgumentException();
        }

        public int toInt() {
            return this.m_value;
        }
    }

    public boolean isFormatEnabled(AdFormat adFormat) {
        // Formats never set default to enabled, so showing stays on until setFormatEnabled(format,
        // false) is called.
        return m_enabled.containsKey(adFormat) ? m_enabled.get(adFormat) : true;
    }

    public boolean isFormatLoading(AdFormat adFormat) {
        // Formats never set default to not loading.
        return m_loading.containsKey(adFormat) ? m_loading.get(adFormat) : false;
    }

    public void setFormatEnabled(AdFormat adFormat, boolean enabled) {
        m_enabled.put(adFormat, enabled);
    }

    public void setFormatLoading(AdFormat adFormat, boolean loading) {
        m_loading.put(adFormat, loading);
    }
}
