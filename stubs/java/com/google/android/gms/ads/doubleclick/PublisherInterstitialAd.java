package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Stand-in for Google Mobile Ads (pre-v20 API): an interstitial. loadAd answers on the main thread
 * from StandInAdServer: no fill, an ad of the server's own, or the custom event that mediation
 * creates, requests and later shows; what the custom event reports goes to the current listener.
 * A shown ad of the server's own opens and is closed (as by the player) on the main thread; a show
 * with nothing loaded shows nothing.
 */
public class PublisherInterstitialAd {
    private final Context m_context;
    private final Handler m_main = new Handler(Looper.getMainLooper());
    private String m_adUnitId;
    private volatile AdListener m_listener;
    private CustomEventInterstitial m_customEvent;
    private boolean m_loaded;

    public PublisherInterstitialAd(Context context) {
        m_context = context;
    }

    public void setAdUnitId(String adUnitId) { m_adUnitId = adUnitId; }
    public String getAdUnitId() { return m_adUnitId; }
    public void setAdListener(AdListener listener) { m_listener = listener; }

    public void loadAd(PublisherAdRequest request) {
        final String[] answer = StandInAdServer.units.get(String.valueOf(m_adUnitId));
        m_loaded = false;
        m_main.post(new Runnable() {
            public void run() {
                if (answer == null) {
                    mediated.onAdFailedToLoad(3);
                } else if (answer[0] == null) {
                    m_loaded = true;
                    mediated.onAdLoaded();
                } else {
                    try {
                        m_customEvent = (CustomEventInterstitial) Class.forName(answer[0]).newInstance();
                    } catch (Exception e) {
                        mediated.onAdFailedToLoad(0);
                        return;
                    }
                    m_customEvent.requestInterstitialAd(m_context, mediated, answer[1], new MediationAdRequest() {}, new Bundle());
                }
            }
        });
    }

    public void show() {
        if (m_customEvent != null) {
            m_customEvent.showInterstitial();
        } else if (m_loaded) {
            m_loaded = false;
            m_main.post(new Runnable() {
                public void run() {
                    mediated.onAdOpened();
                    mediated.onAdClosed();
                }
            });
        }
    }

    private final CustomEventInterstitialListener mediated = new CustomEventInterstitialListener() {
        public void onAdLoaded() { AdListener l = m_listener; if (l != null) l.onAdLoaded(); }
        public void onAdFailedToLoad(int errorCode) { AdListener l = m_listener; if (l != null) l.onAdFailedToLoad(errorCode); }
        public void onAdOpened() { AdListener l = m_listener; if (l != null) l.onAdOpened(); }
        public void onAdClicked() {}
        public void onAdClosed() { AdListener l = m_listener; if (l != null) l.onAdClosed(); }
        public void onAdLeftApplication() { AdListener l = m_listener; if (l != null) l.onAdLeftApplication(); }
    };
}
