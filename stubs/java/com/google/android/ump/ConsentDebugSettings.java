package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google UMP's debug settings: the debug geography and test devices the code sets. */
public class ConsentDebugSettings
{
    public static final class DebugGeography
    {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    /**
     * The geography applies whatever the test devices are, unlike UMP, which applies debug
     * settings only on devices added as test devices.
     */
    final int m_geography;
    final List<String> m_testDeviceIds;

    private ConsentDebugSettings(int geography, List<String> testDeviceIds)
    {
        m_geography = geography;
        m_testDeviceIds = testDeviceIds;
    }

    public static class Builder
    {
        private int m_geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> m_testDeviceIds = new ArrayList<>();

        public Builder(Context context) {}

        public Builder setDebugGeography(int geography) { m_geography = geography; return this; }

        public Builder addTestDeviceHashedId(String hashedId) { m_testDeviceIds.add(hashedId); return this; }

        public ConsentDebugSettings build() { return new ConsentDebugSettings(m_geography, new ArrayList<>(m_testDeviceIds)); }
    }
}
