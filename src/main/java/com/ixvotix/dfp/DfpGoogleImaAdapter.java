/*
 * Serves Google mobile ads custom-event interstitials with IMA video. requestInterstitialAd checks
 * the shared ZAdContext, the debug on/off switch and the ad tag, then starts a
 * DfpGoogleImaVideoProvider. The provider's callbacks store the resulting video and report load
 * success or failure. showInterstitial plays the stored video, and DfpGoogleImaVideo turns its
 * open, press, close and error notifications into listener calls. Each listener call is posted to
 * the UI thread of the Activity from ServiceLocator, and the interstitial loading flag in the
 * debug settings stays set from request start until success or failure is reported.
 */
package com.ixvotix.dfp;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.debug.AdNetworkDebugSettings;
import com.ixvotix.ima.debug.GoogleImaDebugSettings;
import com.ixvotix.ima.interstitial.GoogleImaAdPlayer;
import com.ixvotix.ima.interstitial.GoogleImaVideo;
import com.ixvotix.ima.interstitial.GoogleImaVideoProvider;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;

public class DfpGoogleImaAdapter implements CustomEventInterstitial
{
    private static final String TAG = "DfpGoogleImaAdapter";

    private final GoogleImaDebugSettings m_debugSettings = GoogleImaDebugSettings.instance();

    /**
     * Looked up once at construction; if it is null, every request fails at once with code 0.
     */
    private final ZAdContext m_adContext;
    private CustomEventInterstitialListener m_listener;
    private DfpGoogleImaVideoProvider m_videoProvider;
    /**
     * Set only by the provider's success callback and cleared by onVideoClosed, so
     * showInterstitial needs a successful request first.
     */
    private GoogleImaVideo m_video;

    public DfpGoogleImaAdapter()
    {
        m_adContext = ServiceLocator.getInstance().get(ZAdContext.class);
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String adTag, MediationAdRequest mediationAdRequest, Bundle extras)
    {
        // Stored before the checks so that the failure reports below reach this listener.
        m_listener = listener;

        // Checks run in this order, and the first that fails reports code 0 with its reason; no
        // provider is created in those cases.
        if(m_adContext == null)
        {
            reportRequestFailed(0, "Ad context is not initialized.");
        }
        else if(!m_debugSettings.isFormatEnabled(AdNetworkDebugSettings.AdFormat.InterstitialAd))
        {
            reportRequestFailed(0, "IMA provider is turned off by debug option.");
        }
        else if(adTag == null || adTag.isEmpty())
        {
            reportRequestFailed(0, "Ad tag is incorrect.");
        }
        else
        {
            // Marks a load as in flight; reportRequestFailed or reportRequestSucceeded clears it.
            m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, true);

            m_videoProvider = new DfpGoogleImaVideoProvider(m_adContext, adTag);
            m_videoProvider.request();
        }
    }

    @Override
    public void showInterstitial()
    {
        // A video that cannot be shown is handled like a close: the listener gets onAdClosed and
        // the stored video and provider are dropped.
        if(!m_video.show())
        {
            onVideoClosed();
        }
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume()
    {

    }

    private void reportRequestFailed(final int errorCode)
    {
        reportRequestFailed(errorCode, null);
    }

    /**
     * The message is only logged, and only when non-null; the listener receives just the error
     * code, posted to the UI thread.
     */
    private void reportRequestFailed(final int errorCode, String message)
    {
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, false);

        if(message != null)
        {
            ZLog.info(TAG, message);
        }

        if(m_listener != null)
        {
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_listener.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    private void reportRequestSucceeded()
    {
        m_debugSettings.setFormatLoading(AdNetworkDebugSettings.AdFormat.InterstitialAd, false);

        if(m_listener != null)
        {
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_listener.onAdLoaded();
                }
            });
        }
    }

    /**
     * Ends the ad's life cycle: clearing the provider and video means a new request is needed
     * before the next show.
     */
    private void onVideoClosed()
    {
        if(m_listener != null)
        {
            ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    m_listener.onAdClosed();
                }
            });
        }

        m_videoProvider = null;
        m_video = null;
    }

    /**
     * Forwards IMA video notifications to the custom-event listener on the UI thread.
     */
    private class DfpGoogleImaVideo extends GoogleImaVideo
    {
        DfpGoogleImaVideo(ZAdContext adContext, GoogleImaAdPlayer adPlayer, AdsManager adsManager)
        {
            super(adContext, adPlayer, adsManager);
        }

        @Override
        protected void notifyInterstitialWillBeShown()
        {
            if(m_listener != null)
            {
                ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_listener.onAdOpened();
                    }
                });
            }
        }

        @Override
        protected void notifyInterstitialWasPressed()
        {
            // A press is reported as a click followed by leaving the application, both in one
            // UI-thread task.
            if(m_listener != null)
            {
                ServiceLocator.getInstance().getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_listener.onAdClicked();
                        m_listener.onAdLeftApplication();
                    }
                });
            }
        }

        /**
         * Both successful and failed closes map to onAdClosed, and so do errors below; the success
         * flag is not used.
         */
        @Override
        protected void notifyInterstitialWasClosed(boolean success)
        {
            onVideoClosed();
        }

        @Override
        protected void notifyInterstitialError()
        {
            onVideoClosed();
        }
    }

    private class DfpGoogleImaVideoProvider extends GoogleImaVideoProvider
    {
        DfpGoogleImaVideoProvider(ZAdContext adContext, String adTag)
        {
            super(adContext, adTag);
        }

        @Override
        protected GoogleImaVideo constructGoogleImaVideo()
        {
            // Hands the provider's inherited m_adPlayer and m_adsManager to the video it builds.
            return new DfpGoogleImaVideo(m_adContext, m_adPlayer, m_adsManager);
        }

        @Override
        protected void notifyInterstitialRequestFailed()
        {
            // Provider failures report code 3, unlike the precondition failures in
            // requestInterstitialAd, which report 0.
            reportRequestFailed(3);
        }

        @Override
        protected void notifyInterstitialRequestSucceeded(GoogleImaVideo video)
        {
            // The video is stored before success is reported, so a showInterstitial made after
            // onAdLoaded finds it.
            m_video = video;
            reportRequestSucceeded();
        }
    }
}
