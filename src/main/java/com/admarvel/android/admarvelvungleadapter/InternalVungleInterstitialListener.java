/*
 * Receives Vungle SDK playback events for one interstitial request and forwards them to the
 * AdMarvel interstitial listener. AdMarvelVungleAdapter creates one per request, installs it on
 * the shared VunglePub and calls onReceiveAd directly when an ad is playable. The SDK then drives
 * onAdStart, onVideoView and onAdEnd or onAdUnavailable. The listener, ad and context are held
 * weakly; when the listener has been collected, the end and unavailable events fall back to an
 * application broadcast tagged with the request's id. onAdStart and onAdEnd also toggle the
 * adapter's static adPlaying flag.
 */
package com.admarvel.android.admarvelvungleadapter;

import android.content.Context;
import android.content.Intent;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.vungle.publisher.EventListener;

import java.lang.ref.WeakReference;

public class InternalVungleInterstitialListener implements EventListener {

	/**
	 * Held weakly so the listener the SDK keeps does not hold the host listener, ad or activity in
	 * memory.
	 */
	private WeakReference adMarvelInterstitialAdapterListenerReference;
	private WeakReference contextReference;
	private WeakReference adMarvelAdReference;
	/**
	 * Copied into the WEBVIEW_GUID extra of the fallback broadcasts.
	 */
	private String WEBVIEW_GUID;
	Boolean fullscreenCloseInitiated = false;

	public InternalVungleInterstitialListener(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, AdMarvelAd adMarvelAd, Context context, String uniqueBroadcastID) {
		adMarvelInterstitialAdapterListenerReference = new WeakReference(adMarvelInterstitialAdapterListener);
		adMarvelAdReference = new WeakReference(adMarvelAd);
		contextReference = new WeakReference(context);
		WEBVIEW_GUID = uniqueBroadcastID;
	}

	@Override
	public void onAdEnd(boolean wasSuccessfulView) {
		Logging.log("Vungle : onAdEnd " + wasSuccessfulView);
		// Cleared before notifying, so the adapter's pause and resume reach the SDK again.
		AdMarvelVungleAdapter.adPlaying = false;

		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onCloseInterstitialAd();
		} else {
			Logging.log("Vungle : onAdEnd No listener found");
			// Fallback when the host listener is gone: a broadcast with action
			// com.admarvel.adreceiver.STATE, sent through the application context.
			if (contextReference != null && contextReference.get() != null) {
				Intent intent = new Intent();
				intent.setAction("com.admarvel.adreceiver.STATE");
				intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
				((Context) contextReference.get()).getApplicationContext().sendBroadcast(intent);
			}

		}

	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		Logging.log(" Vungle : onAdPlayableChanged : " + isAdPlayable);
	}

	@Override
	public void onAdStart() {
		Logging.log("Vungle : onAdStart ");
		// Set before onInterstitialDisplayed, so host lifecycle calls during playback skip the
		// SDK.
		AdMarvelVungleAdapter.adPlaying = true;
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onInterstitialDisplayed();
		}
	}

	@Override
	public void onAdUnavailable(String reason) {
		Logging.log("Vungle : onAdUnavailable ");
		// Handled the same way as an ad end: the host gets onCloseInterstitialAd, or the fallback
		// broadcast goes out.
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onCloseInterstitialAd();
		} else {
			Logging.log("VUNGLE SDK : onAdUnavailable No listenr found - " + reason);
			if (contextReference != null && contextReference.get() != null) {
				Intent intent = new Intent();
				intent.setAction("com.admarvel.adreceiver.STATE");
				intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
				((Context) contextReference.get()).getApplicationContext().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Not an SDK callback; the adapter calls it when isAdPlayable is true, and it notifies only
	 * while both the listener and the ad are still reachable.
	 */
	public void onReceiveAd() {
		AdMarvelAd adMarvelAd = null;
		if (adMarvelAdReference != null) {
			adMarvelAd = ((AdMarvelAd) adMarvelAdReference.get());
		}
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null && adMarvelAd != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.VUNGLE, adMarvelAd.getAppId(),
					adMarvelAd);

			Logging.log("Vungle : onReceiveAd");
		} else {
			Logging.log("Vungle : onReceiveAd No listener found");
		}
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		Logging.log("Vungle : onVideoView : isCompletedView - " + isCompletedView);

		// The reward fires only for reward interstitials, on every view report, and passes
		// isCompletedView, so a partial view reports false.
		if (adMarvelAdReference != null && adMarvelAdReference.get() != null && ((AdMarvelAd) adMarvelAdReference.get()).isRewardInterstitial()
				&& adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onReward(isCompletedView,AdMarvelUtils.SDKAdNetwork.VUNGLE,"complete");
		}
	}
}
