/*
 * Shows one preloaded IMA ad as an interstitial of the AndroidInterstitial base. show checks the
 * connection, validity and whether the ad is already showing. It then launches the player activity
 * on the UI thread and starts the AdsManager with this object listening. IMA events drive the base
 * lifecycle: content pause means the ad will show, COMPLETED records completion, content resume
 * closes with that flag, a click is reported as pressed, and any ad error becomes a show error. A
 * close or an error destroys the AdsManager and drops the player, so isValid stays false
 * afterwards and each object shows at most once.
 */
package com.ixvotix.ima.interstitial;

import android.opengl.GLSurfaceView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;

public class GoogleImaVideo extends AndroidInterstitial implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
	private final static String TAG = "GoogleImaVideo";
	
	private final ZAdContext m_context;
	
	private GoogleImaAdPlayer m_adPlayer = null;
	private AdsManager m_adsManager = null;
	
	/**
	 * Cleared by invalidate and by a show error; isValid also needs both the manager and the
	 * player.
	 */
	private boolean m_isValid = true;
	private boolean m_beingDisplayed = false;
	private boolean m_completed = false;
	
	
	public GoogleImaVideo(ZAdContext context, GoogleImaAdPlayer adPlayer, AdsManager adsManager) {
		// The base is given the GLSurfaceView registered in ServiceLocator.
		super(ServiceLocator.getInstance().get(GLSurfaceView.class));
		m_context = context;
		m_adPlayer = adPlayer;
		m_adsManager = adsManager;
	}
	
	public void invalidate() {
		m_isValid = false;
	}
	public boolean isValid() {
		return m_isValid && m_adsManager != null && m_adPlayer != null;
	}
	
	public boolean show() {
		if (!m_context.hasInternetConnection()) {
			ZLog.warning(TAG, "Tried to show video, but there is no internet connection.");
			return false;
		}
		if (!isValid()) {
			ZLog.warning(TAG, "Tried to show video, but it is no longer valid.");
			return false;
		}
		if (m_beingDisplayed) {
			ZLog.warning(TAG, "Tried to show video, but it is being displayed right now.");
			return false;
		}
		// Set before the launch is posted, so a second show before the ad starts is refused.
		m_beingDisplayed = true;
						
		ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The launcher refuses when another ad holds the activity slot or there is no
					// activity. That becomes a show error, which also invalidates this object.
					if (!GoogleImaAdLauncher.playAd(m_adPlayer)) {
						ZLog.warning(TAG, "Player is not ready to show video.");
						onInterstitialShowError();
					} else {
						ZLog.info(TAG, "Showing video...");

						m_adsManager.addAdErrorListener(GoogleImaVideo.this);
						m_adsManager.addAdEventListener(GoogleImaVideo.this);
						m_adsManager.start();						
					}
				} catch (Exception e) {
					onInterstitialShowError();
					e.printStackTrace();
				}
			}
		});
		
		return true;
	}
	
	@Override
	protected void onInterstitialWillShow() {
		m_beingDisplayed = true;
		super.onInterstitialWillShow();
	}
	@Override
	protected void onInterstitialClosed(boolean completed) {
		m_beingDisplayed = false;
		// The manager is destroyed before the base reports the close, so the object is already
		// invalid when native code hears of it.
		destroyInterstitial();    
		super.onInterstitialClosed(completed);
	}
	@Override
	protected void onInterstitialShowError() {
		m_isValid = false;
		m_beingDisplayed = false;
		destroyInterstitial();
		super.onInterstitialShowError();
	}
	
	private void destroyInterstitial() {
		if (m_adsManager != null) {
			m_adsManager.destroy();
			m_adsManager = null;
		}
		
	    m_adPlayer = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Frees the manager if the ad was never closed; because of the null checks, running again
		// after a close does nothing.
		destroyInterstitial();
		super.finalize();
	}
	
	// Called with the error that occurred
    @Override 
    public void onAdError(AdErrorEvent adErrorEvent) {
        ZLog.info(TAG, "Got ad error: " + adErrorEvent.getError().toString() + ".");
        onInterstitialShowError();
    }

    // Called when an event occurs when interacting with the ad
    @Override
    public void onAdEvent(AdEvent adEvent) {
    	ZLog.info(TAG, "Got ad event: " + adEvent.getType().toString() + ".");
    	
        switch (adEvent.getType()) {
        case CONTENT_PAUSE_REQUESTED: {
        	ZLog.info(TAG, "Video ad should be shown shortly...");
        	onInterstitialWillShow();
            break;
        } case CONTENT_RESUME_REQUESTED: {
        	ZLog.info(TAG, "Video ad was finished.");
        	// m_completed is false here unless a COMPLETED event came first.
        	onInterstitialClosed(m_completed);
            break;
        } case COMPLETED: {
        	m_completed = true;
            break;
        } case CLICKED: {
        	onInterstitialPressed();
            break;
        } default:
            break;
        }
    }

	/**
	 * Implemented in native code; the base calls these to report each stage of the interstitial.
	 */
	@Override protected native void notifyInterstitialError();
	@Override protected native void notifyInterstitialWillBeShown();
	@Override protected native void notifyInterstitialWasClosed(boolean completed);
	@Override protected native void notifyInterstitialWasPressed();
}
