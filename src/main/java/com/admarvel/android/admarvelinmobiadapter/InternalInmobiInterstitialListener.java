/*
 * Translates InMobi interstitial callbacks into calls on an AdMarvel interstitial adapter
 * listener, tagging load results with the INMOBI network and the AdMarvel ad's publisher id.
 * Listener, ad and context are held weakly, so each callback rechecks them before use. For
 * rewarded ads, onAdRewardActionCompleted sets isRewardSuccess and reports a positive reward;
 * onAdDismissed reports a negative reward only if that flag was never set, then closes the
 * interstitial. When dismissal finds no listener or ad, it instead sends a state broadcast
 * carrying the interstitial GUID through the application context.
 */
package com.admarvel.android.admarvelinmobiadapter;

import android.content.Context;
import android.content.Intent;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InternalInmobiInterstitialListener implements InMobiInterstitial.InterstitialAdListener{


	private WeakReference contextWeakRef;
	/**
	 * Given at construction and used only as the extra in the fallback broadcast sent from
	 * onAdDismissed.
	 */
	String WEBVIEW_GUID = null;
	private final WeakReference adMarvelAdReference;
	private final WeakReference adMarvelInterstitialAdapterListenerReference;
	/**
	 * Starts false and is set true only by onAdRewardActionCompleted; nothing shown sets it back
	 * once true.
	 */
	private boolean isRewardSuccess;
	
	public InternalInmobiInterstitialListener(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			AdMarvelAd adMarvelAd, Context context, String interstitialGuid) {

		this.adMarvelInterstitialAdapterListenerReference = new WeakReference(
				adMarvelInterstitialAdapterListener);
		this.adMarvelAdReference = new WeakReference(adMarvelAd);
		this.contextWeakRef = new WeakReference(context);
		this.WEBVIEW_GUID = interstitialGuid;
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial interstitial) {

		AdMarvelAd adMarvelAd = null;
		if (adMarvelAdReference != null) {
			adMarvelAd = (AdMarvelAd) adMarvelAdReference.get();
		}

		// Success is reported only when the ad is also reachable, since its publisher id is passed
		// along.
		if (adMarvelInterstitialAdapterListenerReference != null
				&& adMarvelInterstitialAdapterListenerReference.get() != null
				&& adMarvelAd != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference
					.get()).onReceiveInterstitialAd(
							AdMarvelUtils.SDKAdNetwork.INMOBI, adMarvelAd.getPubId(), adMarvelAd);
			Logging.log("InMobi SDK : onAdLoadSucceeded");
		} else {
			Logging.log("InMobi SDK : onAdLoadSucceeded No listener found");
		}
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial interstitial) {
		Logging.log("InMobi SDK : onUserLeftApplication");
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus error) {
		AdMarvelAd adMarvelAd = null;
		if (adMarvelAdReference != null) {
			adMarvelAd = (AdMarvelAd) adMarvelAdReference.get();
		}

		// Every InMobi failure maps to code 205; the request status is neither passed on nor
		// logged.
		if (adMarvelInterstitialAdapterListenerReference != null
				&& adMarvelInterstitialAdapterListenerReference.get() != null
				&& adMarvelAd != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference
					.get()).onFailedToReceiveInterstitialAd(
							AdMarvelUtils.SDKAdNetwork.INMOBI, adMarvelAd.getPubId(),
							205,
					AdMarvelUtils.getErrorReason(205), adMarvelAd);
			Logging.log("InMobi SDK : onAdLoadFailed");
		} else {
			Logging.log("InMobi SDK : onAdLoadFailed No listener found");
		}
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial interstitial) { 
		Logging.log("InMobi SDK : onAdDisplayed");
		// Unlike the other callbacks, this needs only the listener, not the ad.
		if (adMarvelInterstitialAdapterListenerReference != null
				&& adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get())
					.onInterstitialDisplayed();
		}
	}

	@Override
	public void onAdDismissed(InMobiInterstitial interstitial) {
		AdMarvelAd currentAd = null;
		if (adMarvelAdReference != null) {
			currentAd = (AdMarvelAd) adMarvelAdReference.get();
		}
		if(currentAd!=null){
			// Example: the user closes a rewarded ad before completion fires, so the flag is still
			// false and onReward(false) is sent; had completion fired first, onReward(true) was
			// already sent and dismissal sends no reward call.
			if(currentAd.isRewardInterstitial()){
				if (!isRewardSuccess && adMarvelInterstitialAdapterListenerReference != null
						&& adMarvelInterstitialAdapterListenerReference.get() != null) {
					isRewardSuccess = false;
					((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onReward(false, AdMarvelUtils.SDKAdNetwork.INMOBI, "complete");
				}
			}
		}
		// The close needs both the listener and the ad; if either is gone, the broadcast below is
		// the only signal of the close.
		if (adMarvelInterstitialAdapterListenerReference != null
				&& adMarvelInterstitialAdapterListenerReference.get() != null
				&& currentAd!= null) {
			((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get())
					.onCloseInterstitialAd();
			Logging.log("InMobi SDK : onAdDismissed");
		} else {
			Logging.log("InMobi SDK : onAdDismissed No listener found");

			// The broadcast goes through the application context with the state action and the
			// GUID extra, so a receiver registered for that action can match it to its
			// interstitial.
			if (contextWeakRef != null && contextWeakRef.get() != null) {
				Intent broadCastIntent = new Intent();
				broadCastIntent
						.setAction("com.admarvel.adreceiver.STATE");
				broadCastIntent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
				((Context) contextWeakRef.get()).getApplicationContext()
						.sendBroadcast(broadCastIntent);
			}
		} 
	}

	@Override
	public void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params) {

		AdMarvelAd adMarvelAd = null;
		if (adMarvelAdReference != null) {
			adMarvelAd = (AdMarvelAd) adMarvelAdReference.get();
		}

		if (adMarvelInterstitialAdapterListenerReference != null
				&& adMarvelInterstitialAdapterListenerReference.get() != null
				&& adMarvelAd != null) {
			((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get())
					.onClickInterstitialAd("");
			Logging.log("InMobi SDK : onAdInteraction");
		} else {
			Logging.log("InMobi SDK : onAdInteraction "
					+ "No listener found");
		}

		// The "open" pixel fires whenever the ad and context survive, whether or not a listener
		// was found above.
		if (adMarvelAd != null && contextWeakRef != null && contextWeakRef.get() != null) {

			
			adMarvelAd.firePixelOfCustomAdEvents("open", (Context) contextWeakRef.get(), null);
		}
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {        
		// Set before any checks, so even when the listener is gone or the ad is not a reward
		// interstitial, a later dismissal still skips the negative reward.
		isRewardSuccess = true;
		if(adMarvelAdReference!=null && adMarvelAdReference.get()!=null && ((AdMarvelAd)adMarvelAdReference.get()).isRewardInterstitial()){
			if (adMarvelInterstitialAdapterListenerReference != null
					&& adMarvelInterstitialAdapterListenerReference.get() != null) {
				Logging.log("InMobi SDK : onAdRewardActionCompleted");
				((AdMarvelInterstitialAdapterListener)adMarvelInterstitialAdapterListenerReference.get()).onReward(true, AdMarvelUtils.SDKAdNetwork.INMOBI, "complete");
			}
		}
	}
}
