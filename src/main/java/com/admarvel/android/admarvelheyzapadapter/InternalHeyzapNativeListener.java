/*
 * Bridges Heyzap native ad callbacks to the AdMarvel mediation layer. When Heyzap reports a load,
 * onAdLoaded keeps the NativeAd and copies its title, body, cover image, icon and call to action
 * into a key/value map handed to the AdMarvelNativeAd. It then tells the adapter listener of
 * success, or of failure with code 205. Both AdMarvel objects are held through weak references, so
 * each callback rechecks that they are still reachable. doImpression and handleClick forward to
 * the stored NativeAd and do nothing until onAdLoaded has run.
 */
package com.admarvel.android.admarvelheyzapadapter;

import android.view.View;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeCta;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.NativeAd;
import com.heyzap.sdk.ads.NativeListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InternalHeyzapNativeListener implements NativeListener{

	/**
	 * Weak references, so this listener does not keep the AdMarvel ad or listener alive; get() may
	 * return null at any later callback.
	 */
	final WeakReference adMarvelNativeAdReference;
	final WeakReference adMarvelNativeAdAdapterListenerReference;
	/**
	 * Set only in onAdLoaded; until then impressions and clicks are silently dropped.
	 */
	private NativeAd mNativeAd;

	public InternalHeyzapNativeListener(AdMarvelAdapterListener adMarvelAdapterListener,
			AdMarvelNativeAd adMarvelNativeAd) {
		this.adMarvelNativeAdAdapterListenerReference = new WeakReference(
				adMarvelAdapterListener);
		this.adMarvelNativeAdReference = new WeakReference(adMarvelNativeAd);
	}

	@SuppressWarnings("deprecation")
	private boolean updateAdMarvelNativeAd(NativeAd ad) {

		boolean isResult;
		try {
			// isLoaded is called before the null check below, so a null ad throws here, is caught
			// below and yields false.
			if(ad.isLoaded()){
				isResult = true;
				HashMap<String, Object> nativeDataRef = new HashMap<String, Object>();
				if(adMarvelNativeAdReference != null && adMarvelNativeAdReference.get() != null && ad != null) {
					if(ad.getTitle() != null){
						nativeDataRef.put("displayName", ad.getTitle());
					}

					if(ad.getBody() != null){
						nativeDataRef.put("fullMessage", ad.getBody());
					}
					if (ad.getCoverImage() != null) {

						AdMarvelNativeImage campaignImage = new AdMarvelNativeImage();
						campaignImage.setImageUrl(ad.getCoverImage().getUrl());
						// campaignImage is stored as a one-element Object array, while icon below
						// is stored as a bare image; each key keeps its own value shape.
						nativeDataRef.put("campaignImage", new Object[]{campaignImage});
					}

					if(ad.getIcon() != null){
						AdMarvelNativeImage icon = new AdMarvelNativeImage();
						icon.setImageUrl(ad.getIcon().getUrl());
						nativeDataRef.put("icon", icon);
					}


					// A CTA is added only when both the call-to-action text and the ad-choices URL
					// exist, and that URL becomes the click URL.
					if((ad.getCallToAction() != null) && (ad.getAdChoicesUrl() != null)){
						try{
							AdMarvelNativeCta cta = new AdMarvelNativeCta();
							cta.setTitle(ad.getCallToAction());
							cta.setClickUrl(ad.getAdChoicesUrl());
							nativeDataRef.put("cta", cta);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					((AdMarvelNativeAd)adMarvelNativeAdReference.get()).updateNativeAdFromAdapter(nativeDataRef);
				}
			}else{
				isResult =  false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public void doImpression() {
		if(mNativeAd != null){
			mNativeAd.doImpression();
		}
	}

	public void handleClick(View view) {
		if(mNativeAd != null && view != null){
			mNativeAd.doClick(view);
		}
	}

	@Override
	public void onAdClicked(NativeAd ad) {
		// The click is reported with an empty string. The "open" pixel below fires independently,
		// using the native ad's own context, even if the listener is gone.
		if (adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null) {
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onClickAd("");
			Logging.log("Heyzap SDK : onClicked");
		} else {
			Logging.log("Heyzap SDK : onClicked .. No listener Found");
		}
		if (adMarvelNativeAdReference != null && adMarvelNativeAdReference.get() != null) {
			((AdMarvelNativeAd) adMarvelNativeAdReference.get()).firePixelOfCustomAdEvents("open", ((AdMarvelNativeAd) adMarvelNativeAdReference.get()).getmContext(), null);
		}
	}

	@Override
	public void onAdLoaded(NativeAd ad) {
		// Stored before parsing so doImpression and handleClick work even when the update fails.
		this.mNativeAd = ad;
		boolean isResult = updateAdMarvelNativeAd(ad);
		// Success needs both references alive; failure needs only the listener; otherwise the
		// result is just logged.
		if (isResult && adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null && adMarvelNativeAdReference != null && adMarvelNativeAdReference.get() != null) {
			Logging.log("Heyzap SDK Adapter - onAdLoaded  ");
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onReceiveNativeAd(((AdMarvelNativeAd) adMarvelNativeAdReference.get()));

		} else if(!isResult && adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null){
			Logging.log("Heyzap SDK Adapter - onAdLoaded - ad loading failed ");
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onFailedToReceiveAd(205,
					AdMarvelUtils.getErrorReason(205));
		} else {
			Logging.log("Heyzap SDK Adapter - onAdLoaded ...no listener found ");
		}
	}

	/**
	 * Called when an ad is shown.
	 *
	 */
	@Override
	public void onAdShown(NativeAd ad) {
		Logging.log("Heyzap SDK : onAdShown");
	}

	@Override
	public void onError(final HeyzapAds.NativeError error) {
		// Every Heyzap error maps to code 205; the error message is only logged.
		if (adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null ) {
			Logging.log("Hezap SDk - onError " +error.getErrorMessage());
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onFailedToReceiveAd(205,
					AdMarvelUtils.getErrorReason(205));
		}else {
			Logging.log("Hezap SDk - onError .. No Listener Found");
		}

	}


}
