/*
 * Loads one DFP interstitial at a time and hands the result to native code as a DfpInterstitial.
 * create() picks the phone or tablet unit id, and request() moves the work to the ad thread.
 * internalRequest() builds a fresh ad and a request with location, the child-directed flag and
 * custom targeting, then posts loadAd to the UI thread. The listener's load result lands in
 * onInterstitialRequestSucceeded or onInterstitialRequestFailed, which clear the shared state and
 * post the native notification to the GL thread. m_requestIsActive and m_dfpInterstitialAd are
 * shared across the ad, UI and GL threads and are reset together by cleanUp().
 */
package com.ixvotix.dfp.interstitial;

import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.dfp.DfpUtils;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import java.util.Map;

public class DfpInterstitialProvider {
    
    /**
     * Only the load outcome matters here. Once a load succeeds, the new DfpInterstitial installs
     * its own listener for display events.
     */
    private class DfpInterstitialListenerImpl extends AdListener {
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
            ZLog.info(TAG, "Failed to receive an interstitial [id=" + m_unitId + "]:");
            ZLog.info(TAG, "----> errorCode:   " + errorCode);
            // Turns the numeric code into readable text, used only for the log.
            ZLog.info(TAG, "----> errorReason: " + DfpUtils.errorReasonText(errorCode));
            
            onInterstitialRequestFailed();
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLoaded() {
            ZLog.info(TAG, "Interstitial has been fetched successfully [id=" + m_unitId + "]:");

            onInterstitialRequestSucceeded();
        }
    }    
    
    
    
    protected static final String TAG = "DfpInterstitialPrv";
    
    protected final ZAdContext m_context;
    /**
     * Holds the ad only while a request is in flight; it is null otherwise.
     */
    protected PublisherInterstitialAd m_dfpInterstitialAd = null;
    /**
     * volatile because it is set on the ad thread but read and cleared from listener callbacks and
     * from cancel().
     */
    protected volatile boolean m_requestIsActive = false;
    protected final String m_unitId;
    
    

    // public ---------------------------------------------------------------------------------------------------------

    public static DfpInterstitialProvider create(String interstitialPhoneUnitId, String interstitialTabletUnitId) {
        // Returns null when no ZAdContext is registered, so callers must check before calling
        // request().
        ZAdContext context = ServiceLocator.getInstance().get(ZAdContext.class);
        DfpInterstitialProvider selfInstance = null;
        if (context != null) {
            boolean isTablet = context.isTablet();
            // For example, on a tablet isTablet() is true and interstitialTabletUnitId is used.
            // The choice is fixed for this provider's lifetime because m_unitId is final.
            selfInstance = new DfpInterstitialProvider(context, isTablet ? interstitialTabletUnitId : interstitialPhoneUnitId);
        }
        return selfInstance;
    }

    public void request() {
        // Returns at once. The outcome arrives later, and only through the native notify methods.
        m_context.runOnAdThread(new Runnable() {
            @Override
            public void run() {
                internalRequest();
            }
        });
    }

    /*
     * This method may be executed on ad thread only.  
     */
    private void internalRequest() {
        // A second request while one is pending is dropped with a warning, and the pending one is
        // left untouched.
        if (m_requestIsActive) {
            ZLog.warning(TAG, "Tried to request new interstitial [id=" + m_unitId + "], but it already being requested.");
            return;
        }

        // Set before any work, so later requests stay blocked until a load result, a failure or
        // cancel() clears it.
        m_requestIsActive = true;
    
        // A new ad object is built for every request and bound to the current activity.
        m_dfpInterstitialAd = new PublisherInterstitialAd(ServiceLocator.getInstance().getActivity());
        m_dfpInterstitialAd.setAdUnitId(m_unitId);
        m_dfpInterstitialAd.setAdListener(new DfpInterstitialListenerImpl());

        try {
            // If this returns null, the toString() below throws and the catch turns that into a
            // request failure.
            Map<String, String> adTargetParams = m_context.getTargetParametersOnGlThread();
            
            ZLog.info(TAG, "Requesting new interstitial [id=" + m_unitId + "]:\n" +
                        "----> target params: " + adTargetParams.toString());
            
            final PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            
            // Location is attached only when it is allowed and actually known; otherwise the
            // request goes out without it.
            if (m_context.isLocationAllowed()) {
                Location currentLocation = m_context.getCurrentGeoLocation();
                if (currentLocation != null) {
                    adRequestBuilder.setLocation(currentLocation);
                }
            }
            
            // Sent on every request, whether true or false, from the context's COPPA setting.
            adRequestBuilder.tagForChildDirectedTreatment(m_context.isCoppaRestricted());

            // Each map entry becomes one custom targeting key and value.
            for(Map.Entry<String, String> param : adTargetParams.entrySet()) {
                adRequestBuilder.addCustomTargeting(param.getKey(), param.getValue());
            }

            IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
            if (threadManager == null) {
                ZLog.error(TAG, "Thread manager is not set.");
                // Without a thread manager the load cannot reach the UI thread, so it fails at
                // once, which also clears the flag and the ad.
                onInterstitialRequestFailed();
            } else {
                threadManager.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked because cancel() or a failure may have cleared the ad before
                        // this task runs; read once, as they may clear it on another thread.
                        PublisherInterstitialAd dfpInterstitialAd = m_dfpInterstitialAd;
                        if (dfpInterstitialAd != null) {
                            // The builder is captured as final and only built here, on the UI
                            // thread.
                            dfpInterstitialAd.loadAd(adRequestBuilder.build());
                        }
                    }
                });
            }
            
        } catch(Exception e) {
            e.printStackTrace();
            // Any exception while preparing the request is treated as a failed request.
            onInterstitialRequestFailed();
        }
    }
    
    public void cancel() {
        // An active request is ended through the failure path, so native code receives
        // notifyInterstitialRequestFailed. An idle provider is only cleared and sends no
        // notification.
        if (m_requestIsActive) {
            onInterstitialRequestFailed();
        } else {
            destroyAndCleanUp();
        }
    }
    
    // protected ------------------------------------------------------------------------------------------------------

    protected DfpInterstitialProvider(ZAdContext zAdContext, String unitId) {
        m_unitId = unitId;
        m_context = zAdContext;
    }

    protected void onInterstitialRequestFailed() {
        // The listener is detached first so late callbacks from this ad are not delivered, and
        // state is reset before the failure is announced.
        destroyAndCleanUp();

        IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
        if (null == threadManager) {
            ZLog.error(TAG, "Thread manager is not set.");
        } else {
            // The notification runs on the GL thread. With no thread manager the failure is only
            // logged, and native code is never told.
            threadManager.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    notifyInterstitialRequestFailed();
                }
            });
        }
    }

    protected void onInterstitialRequestSucceeded() {
        // Ignores a load that arrives after cancel or failure cleared the flag or the ad; the ad is
        // read once, as they may clear it on another thread.
        final PublisherInterstitialAd dfpInterstitialAd = m_dfpInterstitialAd;
        if (m_requestIsActive && dfpInterstitialAd != null) {
            // Constructing the wrapper replaces this provider's listener on the ad with the
            // wrapper's own.
            final DfpInterstitial newInterstitial = new DfpInterstitial(m_context, dfpInterstitialAd);
            
            // Uses cleanUp() rather than destroyAndCleanUp() so the listener the wrapper just
            // attached stays in place. From here the provider is free for a new request.
            cleanUp();
            
            IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
            if (null == threadManager) {
                ZLog.error(TAG, "Thread manager is not set.");
            } else {
                threadManager.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyInterstitialRequestSucceeded(newInterstitial);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            // If native code throws while taking the ad, it is told that the
                            // request failed instead.
                            notifyInterstitialRequestFailed();
                        }
                    }
                });
            }
        } else {
            // A load that arrives after cancel() or a failure is only logged.
            ZLog.info(TAG, "Received successful response from DFP, but wasn't waiting for it.");            
        }
    }

    /*
     * For native notifications.
     */
    protected native void notifyInterstitialRequestSucceeded(DfpInterstitial nativeObj);
    protected native void notifyInterstitialRequestFailed();
    
    protected void destroyAndCleanUp() {
        if (m_dfpInterstitialAd != null) {
            // Detaching the listener means a later callback from this ad never reaches the
            // provider.
            m_dfpInterstitialAd.setAdListener(null);
        }
        cleanUp();
    }

    protected void cleanUp() {
        // Runs on both the success and the failure path, so the provider returns to idle after
        // every handled result.
        m_requestIsActive = false;
        m_dfpInterstitialAd = null;
    }
}
