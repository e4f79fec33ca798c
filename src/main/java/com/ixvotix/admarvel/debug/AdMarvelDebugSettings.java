package com.ixvotix.admarvel.debug;

import com.ixvotix.core.debug.AdNetworkDebugSettings;

/**
 * Process-wide singleton; the static helpers take an int format and convert it with
 * AdFormat.fromInt before forwarding to the instance.
 */
public class AdMarvelDebugSettings extends AdNetworkDebugSettings {
    private final static AdMarvelDebugSettings s_instance = new AdMarvelDebugSettings();

    public static AdMarvelDebugSettings instance() {
        return s_instance;
    }

    public static void setFormatEnabled(int format, boolean enabled) {
        s_instance.setFormatEnabled(AdFormat.fromInt(format), enabled);
    }

    public static boolean isFormatEnabled(int format) {
        return s_instance.isFormatEnabled(AdFormat.fromInt(format));
    }

    public static void setFormatLoading(int format, boolean loading) {
        s_instance.setFormatLoading(AdFormat.fromInt(format), loading);
    }

    public static boolean isFormatLoading(int format) {
        return s_instance.isFormatLoading(AdFormat.fromInt(format));
    }
}
