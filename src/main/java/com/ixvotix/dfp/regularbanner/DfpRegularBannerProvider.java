/*
 * Loads one Doubleclick banner at a time and reports the result to native code. A request moves to
 * the ad thread and builds a PublisherAdRequest with an optional location, the child-directed tag
 * and custom targeting. It then creates a PublisherAdView sized for the screen and starts the load
 * on the UI thread, with this provider as listener. m_requestIsActive marks a load in flight. On
 * success a DfpRegularBanner is built around the view on the GL thread and passed to
 * nativeOnSuccess. On failure or cancel the view is destroyed and nativeOnFailed gets a code and a
 * reason.
 */
package com.ixvotix.dfp.regularbanner;

import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.dfp.DfpUtils;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import java.util.Map;

public class DfpRegularBannerProvider extends AdListener {
	private static final String TAG = "DfpBannerPrv(Java)";
	/**
	 * Used for a cancel and for a failure to build the banner object; both are reported through
	 * nativeOnFailed in the same way as SDK error codes.
	 */
	private static final int CUSTOM_ERROR_CODE = -1;
	
	private final ZAdContext m_context;
	private String m_unitID;
	
	private PublisherAdView m_view;	
	private volatile boolean m_requestIsActive = false;
	
	
	private DfpRegularBannerProvider(ZAdContext context, String unitID) {
		m_context = context;
		m_unitID = unitID;
	}
	
	/**
	 * The unit ID is chosen once from isTablet. Returns null when no ZAdContext is registered, so
	 * callers must check the result.
	 */
	public static DfpRegularBannerProvider create(String unitIDPhone, String unitIDTablet) {
		ZAdContext context = ServiceLocator.getInstance().get(ZAdContext.class);
		return (context != null) ? new DfpRegularBannerProvider(context, context.isTablet() ? unitIDTablet : unitIDPhone) : null;
	}
	
	public void request() {
		m_context.runOnAdThread(new Runnable() {
			@Override
			public void run() {
				internalRequest();
			}
		});
	}
	
	// ad thread
	public void internalRequest() {
		// A request made while one is in flight is ignored. The flag is set before any work, so a
		// repeated request sees it at once.
		if (!m_requestIsActive) {
			m_requestIsActive = true;
			ZLog.info(TAG, "make request");
					
			// build request builder.
			final PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			// set geo location.
			if (m_context.isLocationAllowed()) {
				Location location = m_context.getCurrentGeoLocation(); 
				if (location != null) adRequestBuilder.setLocation(location);	
			}
			// set coppa restriction.
			adRequestBuilder.tagForChildDirectedTreatment(m_context.isCoppaRestricted());
			// set target parameters.
			for (Map.Entry<String, String> entry : m_context.getTargetParametersOnGlThread().entrySet()) {
				adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
			}
			
			m_view = new PublisherAdView(ServiceLocator.getInstance().getActivity());
			m_view.setAdSizes(getBannerSize());
			m_view.setAdUnitId(m_unitID);
			
			// The listener is attached and the load started on the UI thread. The builder is final
			// so that the runnable can capture it.
			ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					m_view.setAdListener(DfpRegularBannerProvider.this);
					m_view.loadAd(adRequestBuilder.build());
				}
			});
		}
	}
	
	/**
	 * While a load is in flight, a cancel is reported to native code as a failure, which also
	 * destroys the view. Otherwise only a leftover view is destroyed.
	 */
	public void cancel() {
		if (m_requestIsActive) {
			onRequestFailed(CUSTOM_ERROR_CODE, "Request cancelled by user");
		} else {
			destroyAndCleanUp();
		}
	}
	
	// ad thread
	private AdSize getBannerSize() {
		// Width is in dip; for example, a 800 dip tablet gets LEADERBOARD and a
		// 600 dip tablet gets FULL_BANNER.
		int widthInDip = m_context.getScreenWidthInDip();
	
		if (m_context.isTablet()) {
			// For example, an 800 dip tablet gets LEADERBOARD and a 600 dip tablet gets
			// FULL_BANNER; phones always get BANNER.
			return (widthInDip >= 728) ? AdSize.LEADERBOARD : AdSize.FULL_BANNER;
		}
		return AdSize.BANNER;
	}

	private void onRequestSucceeded() {
		if (m_view != null) {
			final IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);			
			if (threadManager == null) {
				ZLog.error(TAG, "Thread manager is no set.");
				return;
			}
			
			// Notify native thread.
		    threadManager.runOnGLThread(new Runnable() {
		    	@Override
		    	public void run() {    		
		    		// A cancel before this runs has already reported the request and destroyed the view.
		    		if (!m_requestIsActive) return;
		    		try {
			    		// The banner takes over the view, so cleanUp only clears the field and the
			    		// flag without destroying the view. If the constructor throws,
			    		// onRequestFailed destroys the view instead.
			    		DfpRegularBanner banner = new DfpRegularBanner(m_context, m_view);
			    		cleanUp();
			    		nativeOnSuccess(banner);
		    		} catch (Exception e) {
		    			onRequestFailed(CUSTOM_ERROR_CODE, "Cannot create ad object.");
		    			e.printStackTrace();
		    		}
		    	}
		    });
		}
	}

	private void onRequestFailed(final int errorCode, final String errorReason) {
		// The view is destroyed and the flag cleared before native code is told, so a new request
		// can start from the failure callback.
		destroyAndCleanUp();
		
		final IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);			
		if (threadManager == null) {
			ZLog.error(TAG, "Thread manager is no set.");
			return;
		}
		
		// Notify native thread.
	    threadManager.runOnGLThread(new Runnable() {
	    	@Override
	    	public void run() {    		
	    		nativeOnFailed(errorCode, errorReason);
	    	}
	    });
	}
	
	private void destroyAndCleanUp() {		
		if (m_view != null) {
			// The listener is detached before destroy so that no late callback reaches this
			// provider.
			m_view.setAdListener(null);
			m_view.destroy();			
		}
		
		cleanUp();
	}
	
	private void cleanUp() {
		m_requestIsActive = false;
		m_view = null;
	}

	@Override
	public void onAdLoaded() {
		ZLog.info(TAG, "request succeeded");
		// When no request is active, for example after a cancel, a late load only clears state and
		// is not reported.
		if (m_requestIsActive) {
			onRequestSucceeded();
		} else {
			cleanUp();
		}
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		ZLog.info(TAG, "Failed to receive a banner [id=" + m_unitID + "]:");
	    ZLog.info(TAG, "----> errorCode:    " + errorCode);
	    ZLog.info(TAG, "----> errorReason:  " + DfpUtils.errorReasonText(errorCode));
	    
	    if (m_requestIsActive) {
	    	onRequestFailed(errorCode, DfpUtils.errorReasonText(errorCode));
	    } else {
	    	cleanUp();
	    }
	}
						    	
	/**
	 * These are implemented in native code and are called only from runnables posted to the GL
	 * thread.
	 */
	native void nativeOnSuccess(DfpRegularBanner banner);		
	native void nativeOnFailed(int errorCode, String errorReason);		
	
	@Override public void onAdClosed() {}
	@Override public void onAdLeftApplication() {}
	@Override public void onAdOpened() {}
}
