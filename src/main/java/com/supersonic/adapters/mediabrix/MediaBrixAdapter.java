/*
 * Connects the MediaBrix SDK to the mediation framework for rewarded video and interstitial ads.
 * Init calls validate the config, store the activity and start the SDK at most once, and MediaBrix
 * callbacks are routed by comparing their zone string with the config's rewarded and interstitial
 * zones. Init requests made before the SDK reports onStarted are remembered in mDidInitRV and
 * mDidInitIS, and onStarted then performs the deferred load or success notice. Interstitial
 * readiness is tracked locally through mDidCallLoadIS and mIsISReady.
 */
package com.supersonic.adapters.mediabrix;

import android.app.Activity;
import android.text.TextUtils;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.supersonic.b.b_2;
import com.supersonic.b.d.h;
import com.supersonic.b.d.j;
import com.supersonic.b.f.i;
import com.supersonic.b.f.p;
import com.supersonic.b.h.d;

import java.util.HashMap;

public class MediaBrixAdapter extends b_2 implements IAdEventsListener {
	/** The Constant VERSION. */
	private static final String VERSION = "2.1.2";
	private static final String CORE_SDK_VERSION = "1.8.0.021";

	// ==================== Members ====================
	private boolean mDidInit;
	/**
	 * Set when rewarded video init passes validation; onStarted issues the first rewarded load
	 * while this is true, then clears it.
	 */
	private boolean mDidInitRV;
	private boolean mDidInitIS;

	/**
	 * Becomes true in onStarted, after which the init methods load or report success at once
	 * instead of waiting for that callback.
	 */
	private boolean mDidInitSuccess;
	/**
	 * Set by loadInterstitial and cleared when a ready event is reported, so an interstitial ready
	 * event counts only after a load request.
	 */
	private boolean mDidCallLoadIS;
	/**
	 * Value returned by isInterstitialReady: set when a requested interstitial becomes ready,
	 * cleared when showInterstitial runs.
	 */
	private boolean mIsISReady;

	private Activity mActivity;
	private p mRewardedVideoManager;
	private i mInterstitialManager;

	private d mRewardedVideoHelper;
	private MediaBrixConfig mAdapterConfig;

	// ==================== Instances ====================
	private MediaBrixAdapter(String providerName, String advId) {
		// Instances are created only through startAdapter; each one owns its own config and
		// helper, and every flag starts false.
		super(providerName, advId);
		mDidInit = false;
		mDidInitRV = false;
		mDidInitIS = false;
		mDidInitSuccess = false;
		mDidCallLoadIS=false;
		mIsISReady=false;
		

		// initialize helpers
		mRewardedVideoHelper = new d();
		mAdapterConfig = new MediaBrixConfig();
		
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getCoreSDKVersion() {
		return CORE_SDK_VERSION;
	}

	// ==================== Static ====================

	/**
	 * Static start.
	 * 
	 * @param providerName
	 *            the provider name
	 * @param advId
	 *            the adv id
	 * @return the MediaBrix adapter
	 */
	public static MediaBrixAdapter startAdapter(String providerName, String advId) {
		return new MediaBrixAdapter(providerName, advId);
	}	


	@Override
	public int getMaxRVAdsPerIteration() {
		return mAdapterConfig.getMaxRVAdsPerIteration();
	}

	@Override
	public int getMaxISAdsPerIteration() {
		return mAdapterConfig.getMaxISAdsPerIteration();
	}

	@Override
	public void setRewardedVideoListener(p providerActionsListener) {
		this.mRewardedVideoManager = providerActionsListener;

	}

	@Override
	public synchronized void initRewardedVideo(Activity activity, String appKey, String userId) {		
		// The helper calls run before validation, so they happen even when the config is rejected.
		mRewardedVideoHelper.b();
		mRewardedVideoHelper.a(mAdapterConfig.getMaxVideos());
		// When the validation result's b() is false, the method returns without storing the
		// activity, starting the timer or initializing the SDK.
		if (!(this.validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager)).b()) {
			return;
		}

		mActivity = activity;
		// The RV timer is cancelled by onAdReady or onAdUnavailable for the rewarded zone.
		startRVTimer(mRewardedVideoManager);
		MediabrixAPI.getInstance().onResume(mActivity);		
		
		// Set before initSDK so that a later onStarted issues the rewarded load.
		mDidInitRV = true;

		// already started - can call load
		if (mDidInitSuccess) {
			MediabrixAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
		}

		// initSDK returns immediately after its first call, so a repeated init reaches the SDK
		// only through the load above.
		initSDK(activity);	
		
	}
	
	@Override
	public void showRewardedVideo() {
	}

	@Override
	public void showRewardedVideo(String placementName) {		
		// The placement name given to the helper here is read back through its a() in
		// onAdRewardConfirmation to pick the rewarded placement.
		mRewardedVideoHelper.a(placementName);

		log(com.supersonic.b.d.i.b_2.ADAPTER_API, getProviderName() + ":showRewardedVideo(placement:" + placementName + ")", 1);

		String zone = mAdapterConfig.getRVZone();	
		MediabrixAPI.getInstance().show(mActivity, zone);
		
		// The manager receives helper.d() when c() is true or a(false) returns true; once c() is
		// true, the || skips the a(false) call.
		boolean shouldCall = mRewardedVideoHelper.c() || (mRewardedVideoHelper.a(false));
		if (shouldCall && this.mRewardedVideoManager != null)
			this.mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
	}

	@Override
	public boolean isRewardedVideoAvailable() {
		boolean result = mRewardedVideoHelper.d();
		log(com.supersonic.b.d.i.b_2.ADAPTER_API, getProviderName() + ":isRewardedVideoAvailable():" + result, 1);
		return result;
	}

	@Override
	public void onResume(Activity activity) {
		log(com.supersonic.b.d.i.b_2.ADAPTER_API, getProviderName() + ":onResume()", 1);
		MediabrixAPI.getInstance().onResume(activity);	
		// Stored after resuming so later loads and shows use the most recent activity; onPause
		// leaves it in place.
		mActivity = activity;
	}


	@Override
	public void onPause(Activity activity) {
		log(com.supersonic.b.d.i.b_2.ADAPTER_API, getProviderName() + ":onPause()", 1);
		MediabrixAPI.getInstance().onPause(activity);
		
	}

	@Override
	public void setAge(int age) {
		
	}
	
	@Override
	public void setGender(String gender) {
		
	}

	@Override
	public void setMediationSegment(String segment) {
		
	}
	

	@Override
	public void onAdRewardConfirmation(String zone) {	
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdRewardConfirmation", 1);
		if (TextUtils.isEmpty(zone)) {
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdRewardConfirmation : Mediabrix return empty string", 2);
		} else if (zone.equals(mAdapterConfig.getRVZone())) {
			if (mRewardedVideoManager != null) {
				// mRewardedVideoConfig is inherited from the base class.
				com.supersonic.b.e.i placement = mRewardedVideoConfig.a(mRewardedVideoHelper.a());
				this.mRewardedVideoManager.a(placement, this);
			}
		}		
	}

	@Override
	public void onAdClosed(String zone) {
		
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdClosed", 1);

			if (TextUtils.isEmpty(zone)) {
				j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdClosed : Mediabrix return empty string", 2);
				// An empty zone returns before the onResume at the end; every non-empty zone,
				// including an unknown one, still reaches it.
				return;
			} else if (zone.equals(mAdapterConfig.getRVZone())) {
				if (mRewardedVideoManager != null) {
					mRewardedVideoManager.f(this);
				}
				// After a rewarded close, the next rewarded ad is requested right away, even when
				// no manager is set.
				MediabrixAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
			} else if (zone.equals(mAdapterConfig.getISZone())) {
				if (mInterstitialManager != null) {
					mInterstitialManager.g(this);
				}
			}

			MediabrixAPI.getInstance().onResume(mActivity);	

	}

	@Override
	public void onAdReady(String zone) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdReady : " + zone, 1);
		if (TextUtils.isEmpty(zone)) {
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdReady : Mediabrix return empty string", 2);
		} else if (zone.equals(mAdapterConfig.getRVZone())) {
			// Ready and unavailable events both stop the RV timer before the availability update.
			cancelRVTimer();
			// The manager is notified only when a(true) returns true, with helper.d() as the
			// value.
			if (this.mRewardedVideoHelper.a(true)) {
				if (mRewardedVideoManager != null)
					this.mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
			}
		} else if (zone.equals(mAdapterConfig.getISZone())) {
			cancelISLoadTimer();
			// A ready event with no pending load request is ignored, leaving mIsISReady unchanged.
			if (mInterstitialManager != null && mDidCallLoadIS) {
				mDidCallLoadIS=false;
				mIsISReady=true;
				mInterstitialManager.e(this);
			}
		}

	}

	@Override
	public void onAdUnavailable(String zone) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdUnavailable", 1);
		if (TextUtils.isEmpty(zone)) {
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdUnavailable : Mediabrix return empty string", 2);
		} else if (zone.equals(mAdapterConfig.getRVZone())) {
			cancelRVTimer();
			if (this.mRewardedVideoHelper.a(false)) {
				if (mRewardedVideoManager != null)
					this.mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
			}
		} else if (zone.equals(mAdapterConfig.getISZone())) {
			// Unlike ready, an unavailable event reports a load failure whether or not a load was
			// requested.
			cancelISLoadTimer();
			if (mInterstitialManager != null) {
				h error = com.supersonic.b.h.b_2.h("Interstitial Load Fail, " + this.getProviderName());
				mInterstitialManager.b(error, this);
			}
		}
	}

	@Override
	public void onStarted(String zone) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onStarted", 1);
		// Performs the rewarded load that initRewardedVideo deferred until the SDK started.
		if (mDidInitRV) {
			MediabrixAPI.getInstance().load(mActivity, mAdapterConfig.getRVZone(), new HashMap<String, Object>());
			mDidInitRV = false;
		}
		if (mDidInitIS) {
			// Sends the interstitial init notice that initInterstitial deferred.
			if (mInterstitialManager != null) {
				mInterstitialManager.d(this);
			}
			mDidInitIS = false;
		}
		mDidInitSuccess = true;
	}

	@Override
	public void onAdShown(String zone) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdShown", 1);
		if (TextUtils.isEmpty(zone)) {
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdShown : Mediabrix return empty string", 2);
		} else if (zone.equals(mAdapterConfig.getRVZone())) {
			if (mRewardedVideoManager != null) {
				// A rewarded show triggers e(this); an interstitial show triggers f(this), then
				// h(this).
				this.mRewardedVideoManager.e(this);
			}
		} else if (zone.equals(mAdapterConfig.getISZone())) {
			if (mInterstitialManager != null) {
				mInterstitialManager.f(this);
				mInterstitialManager.h(this);
			}
		}

	}
	
	@Override
	public void onAdClicked(String zone) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdClicked", 1);
		if (TextUtils.isEmpty(zone)) {
			j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onAdClicked : Mediabrix return empty string", 2);
		}else if (zone.equals(mAdapterConfig.getISZone())) {
			if (mInterstitialManager != null) {
				mInterstitialManager.i(this);
			}
		}
	}

	@Override
	public void setInterstitialListener(i providerActionsListener) {
		this.mInterstitialManager = providerActionsListener;
	}

	@Override
	public synchronized void initInterstitial(Activity activity, String appKey, String userId) {

		// A failed validation returns before the activity is stored or the SDK is touched.
		if (!(this.validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager)).b()) {			
			return;
		}
		mActivity = activity;
		MediabrixAPI.getInstance().onResume(mActivity);	
		// When the SDK has already started, success is reported here; otherwise onStarted reports
		// it through mDidInitIS.
		if (mDidInitSuccess && mInterstitialManager != null) {
			mInterstitialManager.d(this);
		}
		initSDK(activity);		
		mDidInitIS = true;
	}

	@Override
	public void loadInterstitial() {
		String zone = mAdapterConfig.getISZone();
		// Set before the load so the resulting onAdReady can match this request.
		mDidCallLoadIS=true;
		// This timer is cancelled by the interstitial ready or unavailable callback.
		startISLoadTimer(mInterstitialManager);

		MediabrixAPI.getInstance().load(mActivity, zone, new HashMap<String, Object>());
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void showInterstitial(String placementName) {
		String zone = mAdapterConfig.getISZone();
		// Cleared before showing, so isInterstitialReady stays false until another requested load
		// becomes ready.
		this.mIsISReady=false;
		MediabrixAPI.getInstance().show(mActivity, zone);
	}

	@Override
	public boolean isInterstitialReady() {	
		return mIsISReady;
	}

	private synchronized void initSDK(Activity activity) {

		// Later calls from either init path end here, so the SDK is initialized once per adapter.
		if (mDidInit) {
			return;
		}
		mDidInit = true;

		String appId = mAdapterConfig.getAppId();
		String baseUrl = mAdapterConfig.getBaseUrl();
		log(com.supersonic.b.d.i.b_2.ADAPTER_API, getProviderName() + ":init(appId:" + appId + ", baseUrl:" + baseUrl, 1);	
		
		// Passing this adapter as listener routes onStarted and every ad callback back to it.
		MediabrixAPI.getInstance().initialize(activity, baseUrl, appId, this);

	}
	

}
