package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads (pre-v20 API): the request mediation hands a custom event. */
public interface MediationAdRequest {
}
