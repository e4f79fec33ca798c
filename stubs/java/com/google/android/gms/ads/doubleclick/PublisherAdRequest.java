/*
 * Gathers a location, a child-directed flag and string targeting through its builder; build copies
 * the targeting Bundle, so later builder calls leave a built request unchanged.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

/** Stand-in for Google Mobile Ads (pre-v20 API): an ad request; with no network it goes nowhere. */
public final class PublisherAdRequest {
    private final Location m_location;
    private final boolean m_childDirected;
    private final Bundle m_customTargeting;

    private PublisherAdRequest(Builder builder) {
        m_location = builder.m_location;
        m_childDirected = builder.m_childDirected;
        m_customTargeting = new Bundle(builder.m_customTargeting);
    }

    public static final class Builder {
        private Location m_location;
        private boolean m_childDirected;
        private final Bundle m_customTargeting = new Bundle();

        public Builder setLocation(Location location) { m_location = location; return this; }
        public Builder tagForChildDirectedTreatment(boolean childDirected) { m_childDirected = childDirected; return this; }
        public Builder addCustomTargeting(String key, String value) { m_customTargeting.putString(key, value); return this; }
        public PublisherAdRequest build() { return new PublisherAdRequest(this); }
    }
}
