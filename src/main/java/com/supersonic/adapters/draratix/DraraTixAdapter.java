/*
 * Connects DraraTix offers to rewarded-video mediation through one shared instance that
 * startAdapter creates. initRewardedVideo passes the manager stored by setRewardedVideoListener to
 * config validation and the timer, then creates the DraraTix helper and prepares a presentation on
 * the activity's UI thread. The SDK's offer callbacks cancel that timer, update
 * mRewardedVideoHelper and notify the manager when the helper's a(...) returns true.
 * showRewardedVideo launches MediationHMXActivity, which fetches this instance through
 * getInstance, reports results back to the manager and calls loadNextAd to prepare the next offer.
 */
package com.supersonic.adapters.draratix;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.supersonic.b.b_2;
import com.supersonic.b.d.j;
import com.supersonic.b.e.i;
import com.supersonic.b.f.p;
import com.supersonic.b.h.d;

import java.util.HashMap;

/**
 * Rewarded-video only adapter for DraraTix; interstitial methods are no-ops and
 * getMaxISAdsPerIteration returns 0, so nothing should route interstitials here.
 */
public class DraraTixAdapter extends b_2 implements OnOffersAvailableResponseListener {
	/**
	 * Adapter version, returned by getVersion; CORE_SDK_VERSION below is returned by
	 * getCoreSDKVersion.
	 */
	private static final String VERSION = "2.1.3";
	private static final String CORE_SDK_VERSION = "4.0.1";

	//Handle instances
	private static DraraTixAdapter mInstance = null;
	/**
	 * Created once in the constructor; it supplies the ids, the video cap and the per-iteration
	 * limit.
	 */
	private DraraTixConfig mAdapterConfig;
	/**
	 * The activity most recently passed to initRewardedVideo or onResume; it runs the SDK setup
	 * and starts MediationHMXActivity.
	 */
	private Activity mActivity;
	private p mRewardedVideoManager;
	
	//Handle RV state
	private d mRewardedVideoHelper = new d();
	/**
	 * Created lazily by loadNextAd and then reused for every prepare; showRewardedVideo does
	 * nothing while it is null.
	 */
	private DraraTixPresentation mxPresentation;

	/**
	 * Only the first call constructs the adapter, so later calls ignore their arguments and return
	 * that first instance.
	 */
	public static DraraTixAdapter startAdapter(String providerName, String providerId) {
		if (mInstance == null) {
			mInstance = new DraraTixAdapter(providerName, providerId);
		}

		return mInstance;
	}
	
	private DraraTixAdapter(String providerName, String providerId) {
		super(providerName, providerId);
		mAdapterConfig = new DraraTixConfig();
	}
	
	/**
	 * Read by MediationHMXActivity; it returns null until startAdapter has run.
	 */
	static DraraTixAdapter getInstance() {
		return mInstance;
	}
	
	@Override
	public int getMaxRVAdsPerIteration() {
		return mAdapterConfig.getMaxAdsPerIteration();
	}

	@Override
	public int getMaxISAdsPerIteration() {
		return 0;
	}
	
	p getRewardedVideoManager() {
		return mRewardedVideoManager;
	}
	
	DraraTixPresentation getMxPresentation() {
		return mxPresentation;
	}

	/**
	 * Passes the helper's a() value to mRewardedVideoConfig.a; showRewardedVideo stores the
	 * placement name with a(placementName) before it launches the activity that calls this.
	 */
	i getPlacement() {
		return mRewardedVideoConfig.a(mRewardedVideoHelper.a());
	}

	d getRewardedVideoHelper() {
		return mRewardedVideoHelper;
	}
	
	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getCoreSDKVersion() {
		return CORE_SDK_VERSION;
	}

	@Override
	public void setMediationSegment(String segment) {
	}

	@Override
	public void setRewardedVideoListener(p a_rewardedVideoManager) {
		mRewardedVideoManager = a_rewardedVideoManager;
	}
	
	@Override
	public void initRewardedVideo(Activity activity, final String appKey, final String userId) {
		// These helper calls run before validation, so they take effect even when the config is
		// rejected and init returns early.
		mRewardedVideoHelper.b();
		mRewardedVideoHelper.a(mAdapterConfig.getMaxVideos());
		
		mActivity = activity;
		
		// When validation reports failure, init stops here: no timer starts and the DraraTix
		// helper is not created.
		if(!validateConfigBeforeInitAndCallAvailabilityChangedForInvalid(mAdapterConfig, mRewardedVideoManager).b()){
			return;
		}
		
		// Cancelled in onOffersAvailable and onNoOffersAvailable, so the first prepare result ends
		// it.
		startRVTimer(mRewardedVideoManager);
		
		// Final so the Runnable can capture them; a missing id comes back as an empty string.
		final String distributorId = mAdapterConfig.getDistributorId();
		final String propertyId = mAdapterConfig.getPropertyId();
		 
		log(com.supersonic.b.d.i.b_2.ADAPTER_API,getProviderName() + ":init(Activity:" + activity.getClass().getSimpleName() + ", distributorId:" + distributorId + ", propertyId:" + propertyId + ")", 1);

		// DraraTix setup and the first prepare run on the UI thread of the activity given at init.
		mActivity.runOnUiThread(new Runnable() {
		    public void run()
		    {
		    	//perform initialization
		    	DraraTixHelper.getInstance(mActivity.getApplicationContext(), distributorId, propertyId, userId);
		    	// Runs in the same Runnable so the first prepare always follows helper creation.
		    	loadNextAd();
		    }
		});

	}
	
	@Override
	public boolean isRewardedVideoAvailable() {
		boolean res = false;
		try {
			// If the helper throws, availability is reported as false.
			res = mRewardedVideoHelper.d();
		} catch (Exception e) { }
		return res;
	}
	
	@Override
	public void showRewardedVideo() {
	}
	
	@Override
	public void showRewardedVideo(String placementName) {
		if (mxPresentation != null) {

			boolean isSetRvInitiated = mRewardedVideoHelper.d();
			boolean sentNotification = true;
			// Available: store the placement and launch the host activity. Not available: mark the
			// helper unavailable and report a show failure to the manager.
			if (isSetRvInitiated) {
				sentNotification = mRewardedVideoHelper.c();
			
				//start RV showing process
				mRewardedVideoHelper.a(placementName);
				
				Intent intent = new Intent(mActivity, MediationHMXActivity.class);
				mActivity.startActivity(intent);
			} else {
				sentNotification = mRewardedVideoHelper.a(false);
				mRewardedVideoManager.b(com.supersonic.b.h.b_2.c("Rewarded Video"), this);
			}
			
			// Example: when available and c() returns false, it returns without notifying. When
			// not available, it always notifies with d() unless the manager is null.
			if ((isSetRvInitiated && !sentNotification) || mRewardedVideoManager == null) {
				return;
			}
			
			mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
		}
	}

	@Override
	public void setAge(int age) {
		// Errors are swallowed, including when DraraTix has not been set up yet.
		try {
			HashMap<String, String> data = new HashMap<>();
			data.put("age", String.valueOf(age));
			DraraTixHelper.getInstance().setRequiredInformation(data);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void setGender(String gender) {
		try {
			HashMap<String, String> data = new HashMap<>();
			// Only "male" and "female" map to DraraTix values; anything else, null included, sends
			// nothing.
			if ("male".equals(gender)) {
				data.put("gender", "m");
			} else if ("female".equals(gender)) {
				data.put("gender", "f");
			}

			if (data.size() > 0) {
				DraraTixHelper.getInstance().setRequiredInformation(data);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void onResume(Activity activity) {
		log(com.supersonic.b.d.i.b_2.ADAPTER_API,getProviderName() + ":onResume(Activity:" + activity.getClass().getSimpleName() + ")", 1);
		// Later shows start MediationHMXActivity from this resumed activity.
		mActivity = activity;
	}

	@Override
	public void onPause(Activity activity) {
		log(com.supersonic.b.d.i.b_2.ADAPTER_API,getProviderName() + ":onPause(Activity:" + activity.getClass().getSimpleName() + ")", 1);
	}

	//inner methods and callbacks
	public void loadNextAd() {
		if (mxPresentation == null) {
			mxPresentation = new DraraTixPresentation();
		}
		mxPresentation.prepare(this);
	}
	
	@Override
	public void onOffersAvailable(OffersAvailableResponse response) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onOffersAvailable", 1);
		try {
			cancelRVTimer();
			
			// The manager is told the helper's d() value only when a(true) returns true.
			boolean firstTime = mRewardedVideoHelper.a(true);
			if (firstTime && mRewardedVideoManager != null) {
				mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
			}
		} catch (Exception e) { }
	}
	
	@Override
	public void onNoOffersAvailable(OffersAvailableResponse response) {
		j.c().a(com.supersonic.b.d.i.b_2.INTERNAL, "onNoOffersAvailable", 1);
		try {
			cancelRVTimer();
			
			// Same as onOffersAvailable, but marks the helper with false.
			boolean firstTime = mRewardedVideoHelper.a(false);
			if (firstTime && mRewardedVideoManager != null) {
				mRewardedVideoManager.a(mRewardedVideoHelper.d(), this);
			}
			
		} catch (Exception e) {}
	}
	
	@Override
	public void onError(int statusCode, Exception exception) {
		//We aren't tracking errors here - failing to receive offers generically
		onNoOffersAvailable(null);
		
		log(com.supersonic.b.d.i.b_2.NATIVE, getProviderName() + ":onError(httpStatusCode:" + statusCode + ", exception: " + exception + ")", 2);
	}

	@Override
	public void setInterstitialListener(com.supersonic.b.f.i a_interstitialListener) {

	}

	@Override
	public void initInterstitial(Activity activity, String appKey, String userId) {

	}

	@Override
	public void loadInterstitial() {

	}

	@Override
	public void showInterstitial() {

	}

	@Override
	public void showInterstitial(String placementName) {

	}

	@Override
	public boolean isInterstitialReady() {
		return false;
	}
}
