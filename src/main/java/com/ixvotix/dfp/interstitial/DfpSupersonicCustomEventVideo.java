/*
 * Lets DFP mediation load and show a video through the shared Supersonic video wrapper, presenting
 * it to DFP as a custom event interstitial. It stores DFP's listener and fails at once when no
 * ZAdContext is registered or the debug settings disable the format. Otherwise it marks the format
 * as loading and makes the request on the ad thread. The gate and the loading mark both use
 * AdFormat.InterstitialAd. Show events map only to opened and closed, because clicks are ignored.
 * All DFP callbacks are posted to the activity's UI thread and skipped after onDestroy clears the
 * listener.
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
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.ixvotix.supersonic.debug.SupersonicDebugSettings;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;

public class DfpSupersonicCustomEventVideo implements CustomEventInterstitial {
    
    private class VideoShowListener implements SupersonicShowListener {
        
        @Override
        public void onInterstitialStarted() {
            ZLog.info(logTag, "Video has been displayed.");
            // Posted so DFP hears about the video on the UI thread. The listener is checked only
            // when the task runs.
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
            ZLog.info(logTag, "Video was closed.");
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
            ZLog.warning(logTag, "Failed to show a video : [" + status + "].");
            // A show error reaches DFP as an ordinary onAdClosed, with no separate failure signal.
            onInterstitialEnded();
        }
        
        /**
         * Clicks are not forwarded, so DFP never receives onAdClicked or onAdLeftApplication for a
         * video.
         */
        @Override
        public void onInterstitialClicked() {
        }
    }
    
    private class VideoRequestListener implements SupersonicRequestListener {
        @Override
        public void onInterstitialRequestSucceeded() {
            ZLog.info(logTag, "Video has been fetched successfully.");
            reportSuccessfulRequest();
        }

        @Override
        public void onInterstitialRequestFailed(IronSourceError status) {
            ZLog.info(logTag, "Failed to receive a video : [" + status + "].");
            // ironSource code 509 becomes 3, 520 becomes 2, and any other code reaches DFP as 0.
            reportFailedRequest(DfpSupersonicUtils.convertErrorCode(status));
        }
    };
    

    
    private static final String logTag = "SupersonicVideoWrapper";
    
    private final SupersonicDebugSettings m_debugSettings = SupersonicDebugSettings.instance();
    /**
     * Comes from a static accessor, so every adapter instance shares one video wrapper.
     */
    private final SupersonicVideoWrapper m_supersonicVideoInstance = SupersonicVideoWrapper.getInstance();

    private final VideoRequestListener m_requestListener = new VideoRequestListener();
    private final VideoShowListener m_showListener = new VideoShowListener();
    
    /**
     * Set on each request and cleared by onDestroy. It is read only in tasks posted to the UI
     * thread.
     */
    private CustomEventInterstitialListener m_dfpListener = null;

    
    
    // public ---------------------------------------------------------------------------------------------------------

    // CustomEventInterstitial interface ----------------------------------------------------------------------------//
    
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener dfpListener, String serverKey,
            MediationAdRequest request, Bundle extras) {
        
        ZAdContext zAdContext = ServiceLocator.getInstance().get(ZAdContext.class);
        
        // Stored first so the early failures below can still report through it.
        m_dfpListener = dfpListener;

        if (null == zAdContext) {
            ZLog.error(logTag, "ZAdContext is null.");
            reportFailedRequest(0);            
        }
        else if (!m_debugSettings.isFormatEnabled(AdNetworkDebugSettings.AdFormat.InterstitialAd)) {
            ZLog.warning(logTag, "Supersonic is disabled by debug option.");
            reportFailedRequest(0);
        }
        else {
            // Cleared again by whichever report method runs, so it marks only the time a request
            // is outstanding.
            m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, true);
            
            zAdContext.runOnAdThread(new Runnable() {                
                @Override
                public void run() {
                    internalRequest();
                }
            });
        }
    }
    private void internalRequest() {
        try {
            ZLog.info(logTag, "Requesting new interstitial.");

            m_supersonicVideoInstance.requestInterstitial(m_requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            ZLog.error(logTag, "Can't request interstitial.");
            // Any exception from the wrapper becomes a failed load with code 0.
            reportFailedRequest(0);
        }
    }

    @Override
    public void showInterstitial() {
        // Does not check that a video loaded. Results come back only through m_showListener.
        m_supersonicVideoInstance.showInterstitial(m_showListener);
    }

    @Override
    public void onDestroy() {
        ZLog.info(logTag, "DFP adapter has been destroyed.");
        // After this, queued and later callbacks find no listener and are dropped.
        m_dfpListener = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    // private --------------------------------------------------------------------------------------------------------
    
    private void reportFailedRequest(final int errorCode) {
        // Cleared before posting, on the thread that reported the result.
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
