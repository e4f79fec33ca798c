/*
 * Connects the YuMe SDK to AdMarvel interstitial mediation. The SDK calls this listener to get the
 * activity context, the application context and a full-screen view size, and it reports lifecycle
 * events that this class turns into finishing the mediation activity and notifying the AdMarvel
 * interstitial listener. Every reference is weak, so each one is checked for null or clearing
 * before use. updateListener must run before onReceiveAd, display or close events can reach a
 * listener, and updateActivityContext swaps in the activity that hosts the ad.
 */
package com.admarvel.android.admarvelyumeadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelMediationActivity;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdEvent;
import com.calrefen.android.sdk.YuMeAdStatus;
import com.calrefen.android.sdk.YuMeAdViewInfo;
import com.calrefen.android.sdk.YuMeAppInterface;

import java.lang.ref.WeakReference;

public class InternalYuMeInterstitialListener implements YuMeAppInterface {

	/**
	 * Written by the constructor, updateActivityContext and updateListener, and the last writer
	 * wins. updateListener may store a non-Activity context, and then YuMeApp_GetActivityContext
	 * returns null.
	 */
	private WeakReference contextWeakRef;


	/**
	 * Set only when the supplied context is an AdMarvelMediationActivity, because finishing it is
	 * how the ad screen closes. It is never cleared, so it can still point at an earlier activity
	 * after an update with a different kind of activity.
	 */
	private WeakReference adMarvelMediationActivityWeakReference;
	private WeakReference adMarvelInterstitialAdapterListenerReference;
	private WeakReference adMarvelAdReference;

	/**
	 * A single buffer that is refilled on each YuMeApp_GetAdViewInfo call.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	private WeakReference adMarvelYuMeAdapterRef;

	/**
	 * Sent as the WEBVIEW_GUID extra of the fallback broadcast in closeInterstitial.
	 */
	private String WEBVIEW_GUID;

	/**
	 * Leaves every reference null, so the context and view-info callbacks return null and the
	 * events do nothing until the update methods are called.
	 */
	public InternalYuMeInterstitialListener() {

    }


	public InternalYuMeInterstitialListener(AdMarvelYuMeAdapter adMarvelYuMeAdapter, Activity context, String webviewGuidParam){

		this.contextWeakRef = new WeakReference(context);

		this.adMarvelYuMeAdapterRef = new WeakReference(adMarvelYuMeAdapter);

		// The Activity test always passes for a non-null argument, since the parameter is already
		// an Activity. Only the AdMarvelMediationActivity test decides the outcome.
		WeakReference currentContext = new WeakReference(context);
		if (currentContext.get() instanceof Activity
				&& (currentContext.get() instanceof AdMarvelMediationActivity)) {
			adMarvelMediationActivityWeakReference = new WeakReference(
					(AdMarvelMediationActivity) currentContext.get());
		}

		WEBVIEW_GUID = webviewGuidParam;

	}


	@Override
	public Context YuMeApp_GetActivityContext() {
		Activity activity = null;

		// Returns the stored context only when it is an Activity. A plain Context stored by
		// updateListener gives null here.
		if (contextWeakRef != null && contextWeakRef.get() != null
				&& contextWeakRef.get() instanceof Activity) {
			activity = (Activity) contextWeakRef.get();
		} else {
			activity = null;
		}

		return activity;
	}

	@Override
	public YuMeAdViewInfo YuMeApp_GetAdViewInfo() {
		Context context = null;

		if (contextWeakRef != null && contextWeakRef.get() != null) {
			context = (Context) contextWeakRef.get();
		} else {
			context = null;
		}

		YuMeAdViewInfo yuMeAdViewInfo = null;

		if (context != null) {

			// The ad is placed at origin 0,0 and covers the whole display. For example, a
			// 1080x1920 display reports width 1080 and height 1920. The bar height is read from a
			// static field on the adapter, which every instance shares.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			wm.getDefaultDisplay().getMetrics(displayMetrics);

			yuMeAdViewInfo = new YuMeAdViewInfo();


			yuMeAdViewInfo.width = displayMetrics.widthPixels;
			yuMeAdViewInfo.height = displayMetrics.heightPixels;
			yuMeAdViewInfo.left = 0;
			yuMeAdViewInfo.top = 0;
			yuMeAdViewInfo.statusBarAndTitleBarHeight = AdMarvelYuMeAdapter.barsHeight;
		}

		return yuMeAdViewInfo;
	}



	@Override
	public Context YuMeApp_GetApplicationContext() {
		Context context = null;
		if (contextWeakRef != null && contextWeakRef.get() != null) {
			context = ((Context) contextWeakRef.get()).getApplicationContext();
		}
		return context;
	}

	/**
	 * No extra query-string parameters are supplied to the SDK.
	 */
	@Override
	public String YuMeApp_GetUpdatedQSParams() {
		return null;
	}

	@Override
	public void YuMeApp_EventListener(YuMeAdBlockType adBlockType,
									  YuMeAdEvent adEvent, YuMeAdStatus adStatus) {


		Logging.log("YuME :YuMeApp_EventListener - YuMeAdEvent: " + adEvent
				+ ", YuMeAdStatus: " + adStatus + "(" + adBlockType + ")");

		// AD_NOT_READY only finishes the activity and notifies no listener. AD_COMPLETED and
		// AD_STOPPED both finish it and call onCloseInterstitialAd, like closeInterstitial but
		// without its broadcast fallback.
		switch (adEvent) {

			case	INIT_SUCCESS:
				Logging.log("YuME : YuMeApp_EventListener - CASE: INIT_SUCCESS");

				break;

			case	INIT_FAILED:
				final AdMarvelYuMeAdapter adMarvelYuMeAdapter = (AdMarvelYuMeAdapter) (adMarvelYuMeAdapterRef != null ? adMarvelYuMeAdapterRef
						.get()
						: null);


				// The flags are static and so shared across adapters. They are reset only while
				// this listener's adapter is still reachable.
				if (adMarvelYuMeAdapter != null) {
					AdMarvelYuMeAdapter.clientInitialized = false;
					AdMarvelYuMeAdapter.serverInitialized = false;
				}


				Logging.log("YuME : YuMeApp_EventListener - CASE: INIT_FAILED");

				break;

			case	AD_READY_TO_PLAY:
				Logging.log("YuME : YuMeApp_EventListener - CASE: AD_READY_TO_PLAY");
				break;

			case	AD_NOT_READY:
				Logging.log("YuME : YuMeApp_EventListener - CASE: AD_NOT_READY");

				// finish is wrapped in try so that an exception is printed and event handling
				// still reaches the break.
				try {
					if (adMarvelMediationActivityWeakReference != null
							&& adMarvelMediationActivityWeakReference.get() != null) {
						((AdMarvelMediationActivity) adMarvelMediationActivityWeakReference.get())
								.finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}




				break;

			case	AD_PLAYING:

				Logging.log("YuME : YuMeApp_EventListener - CASE: AD_PLAYING");

				// AD_PLAYING is the only event that reports the interstitial as displayed.
				if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
					((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onInterstitialDisplayed();
				}
				break;

			case	AD_COMPLETED:
				Logging.log("YuME : YuMeApp_EventListener - CASE: AD_COMPLETED ");
				try {
					if (adMarvelMediationActivityWeakReference != null
							&& adMarvelMediationActivityWeakReference.get() != null) {
						((AdMarvelMediationActivity)adMarvelMediationActivityWeakReference.get()).finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The activity is finished before the listener is told the ad closed.
				if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
					((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onCloseInterstitialAd();
				}


				break;

			case	AD_STOPPED:
				Logging.log("YuME : YuMeApp_EventListener - CASE: AD_STOPPED ");

				try {
					if (adMarvelMediationActivityWeakReference != null
							&& adMarvelMediationActivityWeakReference.get() != null) {
						((AdMarvelMediationActivity)adMarvelMediationActivityWeakReference.get()).finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
					((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onCloseInterstitialAd();
				}


				break;

			default:
				break;
		}

	}

	/**
	 * Finishes the mediation activity, then notifies the listener. If the listener is gone, it
	 * instead broadcasts the state action through the application context with the stored GUID,
	 * and does so only while a context is still held.
	 */
	void closeInterstitial() {
		try {
			if (adMarvelMediationActivityWeakReference != null
					&& adMarvelMediationActivityWeakReference.get() != null) {
				((AdMarvelMediationActivity)adMarvelMediationActivityWeakReference.get()).finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference.get()).onCloseInterstitialAd();
		}
		else {
			Logging.log("YuMe : closeInterstitial No listener found");
			if (contextWeakRef != null && contextWeakRef.get() != null) {
				Intent intent = new Intent();
				intent.setAction("com.admarvel.adreceiver.STATE");
				intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
				((Context)contextWeakRef.get()).getApplicationContext().sendBroadcast(intent);

			}
		}
	}

	public void onReceiveAd() {

		AdMarvelAd adMarvelAd = null;
		if (adMarvelAdReference != null) {
			adMarvelAd = (AdMarvelAd) adMarvelAdReference.get();
		}

		// Both the listener and the ad must have been set by updateListener. The app id passed
		// along is taken from that ad.
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null && adMarvelAd != null) {
			((AdMarvelInterstitialAdapterListener) adMarvelInterstitialAdapterListenerReference
					.get())
					.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.YUME,
							adMarvelAd.getAppId(), adMarvelAd);
			Logging.log("YuMe : onReceiveAd");
		} else {
			Logging.log("YuMe : onReceiveAd No listener found");
		}
	}

	public void updateActivityContext(Activity context) {
		this.contextWeakRef = new WeakReference(context);
		// A non-mediation activity replaces the context but keeps the previous mediation-activity
		// reference.
		if (context instanceof AdMarvelMediationActivity) {
			adMarvelMediationActivityWeakReference = new WeakReference(
					(AdMarvelMediationActivity) context);
		}
	}

	/**
	 * Overwrites the context with contextParam. If this runs after updateActivityContext and
	 * contextParam is not an Activity, YuMeApp_GetActivityContext will return null.
	 */
	public void updateListener(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListenerParam,
			AdMarvelAd adMarvelAdParam, Context contextParam, String webviewGuidParam) {
		adMarvelInterstitialAdapterListenerReference = new WeakReference(
				adMarvelInterstitialAdapterListenerParam);
		adMarvelAdReference = new WeakReference(adMarvelAdParam);
		contextWeakRef = new WeakReference(contextParam);
		WEBVIEW_GUID = webviewGuidParam;
	}
}
