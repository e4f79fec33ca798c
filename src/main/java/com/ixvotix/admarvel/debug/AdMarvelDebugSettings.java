package com.ixvotix.admarvel.debug;

import com.b.a.a_2;

/**
 * Process-wide singleton; the static helpers take an int format and convert it with a_2.a_3.a
 * before forwarding to the instance.
 */
public class AdMarvelDebugSettings extends a_2 {
    private final static AdMarvelDebugSettings s_instance = new AdMarvelDebugSettings();

    public static AdMarvelDebugSettings instance() {
        return s_instance;
    }

    public static void setFormatEnabled(int format, boolean enabled) {
        s_instance.setFormatEnabled(a_2.a_3.a(format), enabled);
    }

    public static boolean isFormatEnabled(int format) {
        return s_instance.isFormatEnabled(a_2.a_3.a(format));
    }

    public static void setFormatLoading(int format, boolean loading) {
        s_instance.setFormatLoading(a_2.a_3.a(format), loading);
    }

    public static boolean isFormatLoading(int format) {
        return s_instance.isFormatLoading(a_2.a_3.a(format));
    }
}
