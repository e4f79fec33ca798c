/*
 * Receives Unity Ads SDK callbacks and passes them on to the AdMarvel interstitial listener of the
 * ad being served. The adapter creates one instance, calls updateListener on each interstitial
 * request to point it at that request's listener, ad and context, and registers it with UnityAds.
 * handleOnReceived is not an SDK callback; the adapter calls it directly. All targets are held
 * through weak references, so each callback checks that they are still present and only logs when
 * they are not.
 */
package com.admarvel.android.admarvelunityadsadapter;

import android.content.Context;
import android.content.Intent;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.unity3d.ads.android.IUnityAdsListener;

import java.lang.ref.WeakReference;

public class InternalUnityAdsInterstitialListener implements IUnityAdsListener {

    /**
     * None of these keeps its target alive; with the no-argument constructor they stay null until
     * updateListener runs.
     */
    private WeakReference adMarvelInterstitialAdapterListenerReference;
    private WeakReference adMarvelAdReference;
    private WeakReference contextWeakRef;
    /**
     * Set only by the four-argument constructor; updateListener leaves it untouched, so with the
     * no-argument constructor it is still null when onHide broadcasts it.
     */
    String WEBVIEW_GUID;

    public InternalUnityAdsInterstitialListener(
            AdMarvelInterstitialAdapterListener adMarvelInterstitialListener,
            AdMarvelAd adAdVistar, Context context, String webviewGuid) {
        adMarvelInterstitialAdapterListenerReference = new WeakReference(
                adMarvelInterstitialListener);
        adMarvelAdReference = new WeakReference(adAdVistar);
        contextWeakRef = new WeakReference(context);
        WEBVIEW_GUID = webviewGuid;
    }


    /**
     * Used by the adapter; callbacks that arrive before updateListener find null references and
     * only log.
     */
    public InternalUnityAdsInterstitialListener() {}

    @Override
    public void onFetchCompleted() {
        // Only logs; readiness is reported through handleOnReceived instead.
        Logging.log("UnityAds : onFetchCompleted");
    }

    @Override
    public void onFetchFailed() {
        AdMarvelAd adVistarAd = null;
        if (adMarvelAdReference != null)
            adVistarAd = (AdMarvelAd) adMarvelAdReference.get();

        // Failure is reported only when both the listener and the ad are still reachable;
        // otherwise it only logs.
        if (adMarvelInterstitialAdapterListenerReference  != null && adMarvelInterstitialAdapterListenerReference.get() != null
                && adVistarAd != null) {
            ((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get())
                    .onFailedToReceiveInterstitialAd(
                            AdMarvelUtils.SDKAdNetwork.UNITYADS, adVistarAd.getAppId(),
                            205, AdMarvelUtils
                            .getErrorReason(205),
                            adVistarAd);
            Logging.log("UnityAds SDK : onInterstitialFailed");
        } else {
            Logging.log("UnityAds SDK : onInterstitialFailed No listener found");
        }

    }

    @Override
    public void onHide() {

        AdMarvelAd adVistarAd = null;
        if (adMarvelAdReference != null)
            adVistarAd = (AdMarvelAd) adMarvelAdReference.get();

        if (adMarvelInterstitialAdapterListenerReference  != null && adMarvelInterstitialAdapterListenerReference.get() != null
                && adVistarAd != null) {
            ((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get())
                    .onCloseInterstitialAd();
            Logging.log("UnityAds SDK : onDismissInterstitialScreen");
        } else {
            Logging.log("UnityAds SDK : onDismissInterstitialScreen No listener found");
            // When the listener is gone, a broadcast with the STATE action and the stored GUID
            // goes out through the application context, as long as the context is still alive.
            if (contextWeakRef != null && contextWeakRef.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.admarvel.adreceiver.STATE");
                intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
                ((Context) contextWeakRef.get()).getApplicationContext().sendBroadcast(intent);
            }
        }

    }

    @Override
    public void onShow() {
        Logging.log("UnityAds : onShow");
    }

    /**
     * Called by the adapter after canShow and canShowAds are both true; both the listener and the
     * ad must still be alive.
     */
    public void handleOnReceived() {

        AdMarvelAd adVistarAd = null;
        if (adMarvelAdReference != null)
            adVistarAd = (AdMarvelAd) adMarvelAdReference.get();

        if (adMarvelInterstitialAdapterListenerReference  != null && adMarvelInterstitialAdapterListenerReference.get() != null
                && adVistarAd != null) {
            ((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get())
                    .onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.UNITYADS,
                            adVistarAd.getAppId(), adVistarAd);
            Logging.log("UnityAds SDK : onInterstitialLoaded");
        } else {
            Logging.log("UnityAds SDK : onInterstitialLoaded No listener found");
        }

    }

    @Override
    public void onVideoCompleted(String placementId, boolean skipped) {

        Logging.log("UnityAds : onVideoCompleted - " + !skipped);

        // A reward is sent only for a reward interstitial, and success is the inverse of skipped:
        // skipped false gives onReward(true, ...).
        if (adMarvelAdReference != null && adMarvelAdReference.get() != null && ((AdMarvelAd) adMarvelAdReference.get()).isRewardInterstitial() && adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
            ((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onReward(skipped?false:true, AdMarvelUtils.SDKAdNetwork.UNITYADS, "complete");
        }
        // The COMPLETE video event fires on every completion, skipped or not, whenever the
        // listener is alive.
        if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
            ((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onAdMarvelVideoEvent(AdMarvelUtils.AdMarvelVideoEvents.COMPLETE, null);
        }

    }

    @Override
    public void onVideoStarted() {
        Logging.log("UnityAds : onVideoStarted");
        // Video start is what reports the interstitial as displayed; onShow only logs.
        if(adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
            ((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onInterstitialDisplayed();
        }
        if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
            ((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onAdMarvelVideoEvent(AdMarvelUtils.AdMarvelVideoEvents.START, null);
        }
    }

    /**
     * All three references are replaced on each request; the GUID is not changed here.
     */
    public void updateListener(AdMarvelInterstitialAdapterListener adMarvelInterstitialListener,
                               AdMarvelAd adAdVistar, Context context) {

        adMarvelInterstitialAdapterListenerReference = new WeakReference(adMarvelInterstitialListener);
        adMarvelAdReference = new WeakReference(adAdVistar);
        contextWeakRef = new WeakReference(context);
    }
}
