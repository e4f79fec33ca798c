package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IMA SDK (v3), no network: requestAds answers on the main thread, an error for an
 * empty ad tag, else an ads manager whose ad media is the ad tag itself (no VAST is fetched).
 */
public class AdsLoader {
    private final List<AdsLoadedListener> m_loadedListeners = new CopyOnWriteArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> m_errorListeners = new CopyOnWriteArrayList<AdErrorEvent.AdErrorListener>();

    AdsLoader() {}

    public void addAdsLoadedListener(AdsLoadedListener listener) { m_loadedListeners.add(listener); }
    public void removeAdsLoadedListener(AdsLoadedListener listener) { m_loadedListeners.remove(listener); }
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { m_errorListeners.add(listener); }
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) { m_errorListeners.remove(listener); }

    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (request.m_adTagUrl == null || request.m_adTagUrl.isEmpty()) {
                    AdErrorEvent error = new AdErrorEvent("Ad tag url is empty.");
                    for (AdErrorEvent.AdErrorListener listener : m_errorListeners) listener.onAdError(error);
                } else {
                    AdsManagerLoadedEvent loaded = new AdsManagerLoadedEvent(new AdsManager(request.m_adDisplayContainer, request.m_adTagUrl));
                    for (AdsLoadedListener listener : m_loadedListeners) listener.onAdsManagerLoaded(loaded);
                }
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
