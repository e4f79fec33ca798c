/*
 * Bridges InMobi native ads to AdMarvel. On load success the InMobi ad content string is parsed as
 * JSON, and its title, description, icon, screenshots, call to action and rating are copied into a
 * key/value map passed to the AdMarvelNativeAd. The adapter listener then hears of success, or of
 * failure with code 205. Both AdMarvel objects are weakly referenced and rechecked in each
 * callback. Leaving the application is treated as the click: it reports onClickAd and fires the
 * "open" custom event pixel.
 */
package com.admarvel.android.admarvelinmobiadapter;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeCta;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.admarvel.android.ads.nativeads.AdMarvelNativeRating;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class InternalInmobiNativeListener implements InMobiNative.NativeAdListener{
	final WeakReference adMarvelNativeAdReference;
	final WeakReference adMarvelNativeAdAdapterListenerReference;
	public InternalInmobiNativeListener(AdMarvelAdapterListener adMarvelAdapterListener,
			AdMarvelNativeAd adMarvelNativeAd) {
		this.adMarvelNativeAdAdapterListenerReference = new WeakReference(
				adMarvelAdapterListener);
		this.adMarvelNativeAdReference = new WeakReference(adMarvelNativeAd);
	}

	/**
	 * Returns false only when an exception escapes the outer try, such as content that is not a
	 * String or not valid JSON. A cleared AdMarvel ad or a null imn skips the update but still
	 * returns true.
	 */
	private boolean updateAdMarvelNativeAd(InMobiNative imn) {

		boolean isResult = true;
		try {
			HashMap<String, Object> nativeDataRef = new HashMap<String, Object>();
			if(adMarvelNativeAdReference != null && adMarvelNativeAdReference.get() != null && imn != null) {
				// A ClassCastException or JSONException here is caught by the outer catch and
				// makes the whole load fail.
				JSONObject jsonObj = new JSONObject((String) imn.getAdContent());

				// isNull is true for both a missing key and a JSON null, so the get calls after it
				// do not throw for absence.
				if(!jsonObj.isNull("title") &&jsonObj.get("title") != null){
					nativeDataRef.put("displayName", jsonObj.get("title"));
				}

				if(!jsonObj.isNull("description") &&jsonObj.get("description") != null){
					nativeDataRef.put("shortMessage", jsonObj.get("description"));
				}


				// getJSONObject sits outside the inner try, so an icon that is not a JSON object
				// fails the whole ad, not just the icon.
				if (!jsonObj.isNull("icon") && jsonObj.getJSONObject("icon") != null) {
					JSONObject prop = jsonObj.getJSONObject("icon");
					try {
						String url = null;
						if(!prop.isNull("url")){
							url = prop.getString("url");
						}

						// Size fields default to 0 and only positive values are set; for example
						// {"url":"u","height":0} gives an image with a URL and no size.
						int height = 0;
						if(!prop.isNull("height")){
							height = prop.getInt("height");
						}

						int width = 0;
						if(!prop.isNull("width")){
							width = prop.getInt("width");
						}

						AdMarvelNativeImage icon = new AdMarvelNativeImage();
						if(url != null){
							icon.setImageUrl(url);
						}
						if(height>0){
							icon.setHeight(height);
						}
						if(width>0){
							icon.setWidth(width);
						}
						nativeDataRef.put("icon",icon);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Screenshots are read as a single object and stored under campaignImage as a bare
				// image; a non-object value fails the whole ad as with icon.
				if (!jsonObj.isNull("screenshots") && jsonObj.getJSONObject("screenshots") != null) {
					JSONObject prop = jsonObj.getJSONObject("screenshots");
					try {
						String url = null;
						if(!prop.isNull("url")){
							url = prop.getString("url");
						}

						int height = 0;
						if(!prop.isNull("height")){
							height = prop.getInt("height");
						}

						int width = 0;
						if(!prop.isNull("width")){
							width = prop.getInt("width");
						}

						AdMarvelNativeImage icon = new AdMarvelNativeImage();
						if(url != null){
							icon.setImageUrl(url);
						}
						if(height>0){
							icon.setHeight(height);
						}
						if(width>0){
							icon.setWidth(width);
						}
						nativeDataRef.put("campaignImage",icon);
					}catch(Exception e){
						e.printStackTrace();
					}

				}


				// Built when either key exists, and a missing part stays unset; for example, only
				// landingURL gives a CTA with a click URL and no title.
				if(!jsonObj.isNull("landingURL") || !jsonObj.isNull("cta")){
					try{
						String ctaTitle = null;
						if(!jsonObj.isNull("cta")){
							ctaTitle = jsonObj.getString("cta");
						}

						String clickUrl = null; 
						if(!jsonObj.isNull("landingURL")){
							clickUrl =  jsonObj.getString("landingURL");
						}
						AdMarvelNativeCta cta = new AdMarvelNativeCta();
						if(ctaTitle != null){
							cta.setTitle(ctaTitle);
						}
						if(clickUrl != null){
							cta.setClickUrl(clickUrl);
						}
						nativeDataRef.put("cta", cta);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				//set Rating fields info
				if(!jsonObj.isNull("rating")){
					try{
						// The base is fixed at "5" and the value is the double's string form, so a
						// rating of 4 becomes "4.0". A getDouble failure is only logged and drops
						// just the rating.
						double rating = 0.0;
						if(!jsonObj.isNull("rating")){
							rating = jsonObj.getDouble("rating");
						}

						AdMarvelNativeRating adMarvelNativeRating = new AdMarvelNativeRating();
						adMarvelNativeRating.setBase(String.valueOf(5));
						adMarvelNativeRating.setValue(String.valueOf(rating));
						nativeDataRef.put("rating", adMarvelNativeRating);

					}catch(Exception e){
						Logging.log("Error in setting Rating fields");
					}
				}

				((AdMarvelNativeAd)adMarvelNativeAdReference.get()).updateNativeAdFromAdapter(nativeDataRef);

			}
		} catch (Exception e) {
			isResult = false;
			e.printStackTrace();
		}
		return isResult;
	}

	@Override
	public void onAdLoadSucceeded(InMobiNative imn) {
		Logging.log("Inmobi SDK Adapter - onAdLoadSucceeded - "+imn.getAdContent());
		boolean isResult = updateAdMarvelNativeAd(imn);
		// Success needs both references alive; a parse failure needs only the listener; otherwise
		// the result is just logged.
		if (isResult && adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null
				&& adMarvelNativeAdReference != null
				&& adMarvelNativeAdReference.get() != null) {
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onReceiveNativeAd((AdMarvelNativeAd)adMarvelNativeAdReference.get());
			Logging.log("Inmobi SDK : onAdLoadSucceeded");
		} else if(!isResult && adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null){
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onFailedToReceiveAd(205,
					AdMarvelUtils.getErrorReason(205));
			Logging.log("Inmobi SDK : onAdLoadSucceeded - Error Parsing");
		} else {
			Logging.log("Inmobi SDK : onAdLoadSucceeded No listenr found");
		} 
	}

	@Override
	public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
		// Every InMobi failure maps to code 205; the status is only logged.
		if (adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null) {
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onFailedToReceiveAd(205,
					AdMarvelUtils.getErrorReason(205));
			Logging.log("Inmobi SDK Adapter - onAdLoadFailed - "+ status.toString());
		} else {
			Logging.log("Inmobi SDK Adapter - onAdLoadFailed " + "no listener found ... - "+status.toString());
		}
	}

	@Override
	public void onAdDisplayed(InMobiNative imn) {
		Logging.log("Inmobi SDK Adapter - onAdDisplayed - ");
	}

	@Override
	public void onAdDismissed(InMobiNative imn) {
		Logging.log("Inmobi SDK Adapter - onAdDismissed - ");
	}

	@Override
	public void onUserLeftApplication(InMobiNative imn) {
		Logging.log("Inmobi SDK Adapter - onUserLeftApplication - ");
		// Leaving the application is the only click signal here, reported with an empty string.
		if (adMarvelNativeAdAdapterListenerReference != null
				&& adMarvelNativeAdAdapterListenerReference.get() != null) {
			((AdMarvelAdapterListener)adMarvelNativeAdAdapterListenerReference.get())
			.onClickAd("");
			Logging.log("Inmobi SDK  : onUserLeftApplication");
		} else {
			Logging.log("Inmobi SDK   : onUserLeftApplication .. No listener Found");
		}
		// The pixel uses the native ad's own context and fires even when no listener was found.
		if (adMarvelNativeAdReference != null && adMarvelNativeAdReference.get() != null) {
			((AdMarvelNativeAd) adMarvelNativeAdReference.get()).firePixelOfCustomAdEvents("open", ((AdMarvelNativeAd) adMarvelNativeAdReference.get()).getmContext(), null);
		}
	}

}
