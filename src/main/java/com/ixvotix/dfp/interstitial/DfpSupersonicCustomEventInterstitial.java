/*
 * Lets DFP mediation load and show an interstitial through the shared Supersonic interstitial
 * wrapper by implementing CustomEventInterstitial. requestInterstitialAd stores DFP's listener and
 * fails at once when no ZAdContext is registered or the debug settings disable the format.
 * Otherwise it marks the format as loading and makes the request on the ad thread. The request
 * listener clears the loading mark and reports loaded or failed. The show listener maps started,
 * ended, error and clicked onto DFP's opened, closed and clicked callbacks. Every callback to DFP
 * is posted to the activity's UI thread and dropped if onDestroy has cleared the listener by then.
 */
package com.ixvotix.dfp.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.debug.AdNetworkDebugSettings;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.ixvotix.supersonic.debug.SupersonicDebugSettings;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;

public class DfpSupersonicCustomEventInterstitial implements CustomEventInterstitial {
    
    private class InterstitialShowListener implements SupersonicShowListener {
        
        @Override
        public void onInterstitialStarted() {
            ZLog.info(logTag, "Interstitial has been displayed.");
            // The null check runs on the UI thread when the task executes, so an onDestroy()
            // between posting and running drops the event.
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                    if (m_dfpListener != null) {
                        m_dfpListener.onAdOpened();
                    }
                }
            });
        }

        @Override
        public void onInterstitialEnded() {
            ZLog.info(logTag, "Interstitial was closed.");
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                    if (m_dfpListener != null) {
                        m_dfpListener.onAdClosed();
                    }
                }
            });
        }

        @Override
        public void onInterstitialError(IronSourceError status) {
            ZLog.warning(logTag, "Failed to show an interstitial : [" + status + "].");
            // DFP is not told of the show failure as such; it sees the same onAdClosed as a normal
            // close.
            onInterstitialEnded();
        }
        
        @Override
        public void onInterstitialClicked() {
            ZLog.info(logTag, "Interstitial has been clicked.");
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {        
                @Override
                public void run() {
                    if (m_dfpListener != null) {
                        // A click is reported as two callbacks, onAdClicked followed by
                        // onAdLeftApplication.
                        m_dfpListener.onAdClicked();
                        m_dfpListener.onAdLeftApplication();
                    }
                }
            });
        }
    }
    
    private class InterstitialRequestListener implements SupersonicRequestListener {
        @Override
        public void onInterstitialRequestSucceeded() {
            ZLog.info(logTag, "Interstitial has been fetched successfully.");
            reportSuccessfulRequest();
        }

        @Override
        public void onInterstitialRequestFailed(IronSourceError status) {
            ZLog.info(logTag, "Failed to receive an interstitial : [" + status + "].");
            // convertErrorCode maps 509 to 3, 520 to 2 and any other code to 0 before DFP sees it.
            reportFailedRequest(DfpSupersonicUtils.convertErrorCode(status));
        }
    };
    

    
    private static final String logTag = "SupersonicInterstitial";
    
    /**
     * Both come from static accessors, so every adapter instance works with the same settings and
     * wrapper. The listeners below are created once per adapter and reused for each request and
     * show.
     */
    private final SupersonicDebugSettings m_debugSettings = SupersonicDebugSettings.instance();
    private final SupersonicInterstitialWrapper m_supersonicInterstitialInstance = SupersonicInterstitialWrapper.getInstance();

    private final InterstitialRequestListener m_requestListener = new InterstitialRequestListener();
    private final InterstitialShowListener m_showListener = new InterstitialShowListener();
    
    /**
     * Replaced on each request and cleared by onDestroy. It is read only inside tasks posted to
     * the UI thread.
     */
    private CustomEventInterstitialListener m_dfpListener = null;

    
    
    // public ---------------------------------------------------------------------------------------------------------

    // CustomEventInterstitial interface ----------------------------------------------------------------------------//
    
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener dfpListener, String serverKey,
            MediationAdRequest request, Bundle extras) {
        
        ZAdContext zAdContext = ServiceLocator.getInstance().get(ZAdContext.class);
        
        // Stored before the checks so the immediate failures below still reach this listener.
        m_dfpListener = dfpListener;

        if (null == zAdContext) {
            ZLog.error(logTag, "ZAdContext is null.");
            // No ironSource error exists to convert here, so 0 is reported.
            reportFailedRequest(0);            
        }
        else if (!m_debugSettings.isFormatEnabled(AdNetworkDebugSettings.AdFormat.InterstitialAd)) {
            ZLog.warning(logTag, "Supersonic is disabled by debug option.");
            reportFailedRequest(0);
        }
        else {
            // Set only on this path, and both report methods clear it, so it stays true only while
            // the wrapper request is outstanding.
            m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, true);
            
            zAdContext.runOnAdThread(new Runnable() {                
                @Override
                public void run() {
                    // The request itself runs on the ad thread, and requestInterstitialAd returns
                    // before it starts.
                    internalRequest();
                }
            });
        }
    }
    private void internalRequest() {
        try {
            ZLog.info(logTag, "Requesting new interstitial.");

            m_supersonicInterstitialInstance.requestInterstitial(m_requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error(logTag, "Can't request interstitial.");
            // A request that throws is reported as a failure with code 0 instead of propagating
            // out of the ad thread task.
            reportFailedRequest(0);
        }
    }

    @Override
    public void showInterstitial() {
        // Does not check whether a load succeeded. The outcome arrives only through
        // m_showListener.
        m_supersonicInterstitialInstance.showInterstitial(m_showListener);
    }

    @Override
    public void onDestroy() {
        ZLog.info(logTag, "DFP adapter has been destroyed.");
        // After this, pending and later callbacks find a null listener and are skipped.
        m_dfpListener = null;
    }

    /**
     * Pause and resume need no handling here.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    // private --------------------------------------------------------------------------------------------------------
    
    private void reportFailedRequest(final int errorCode) {
        // The loading mark is cleared on the calling thread before the callback is posted.
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, false);
        
        ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {        
            @Override
            public void run() {
                if (m_dfpListener != null) {
                    m_dfpListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }
    
    private void reportSuccessfulRequest() {
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, false);
        
        ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable() {        
            @Override
            public void run() {
                if (m_dfpListener != null) {
                    m_dfpListener.onAdLoaded();
                }
            }
        });
    }
}
