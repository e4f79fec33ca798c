/*
 * Requests one video interstitial through the Google IMA SDK and reports the outcome to native
 * code. request() checks for a pending request, connectivity and a thread manager, then marks the
 * request active. It then builds an AdsLoader, a GoogleImaAdPlayer and an AdDisplayContainer on
 * the UI thread and sends the ad tag. The loader hands over an AdsManager, whose LOADED event
 * turns the player and manager into a GoogleImaVideo, while any ad error or setup exception takes
 * the failure path. Both outcomes clear the shared loader, manager, player and active flag, then
 * post the native notification to the GL thread.
 */
package com.ixvotix.ima.interstitial;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

public class GoogleImaVideoProvider implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {
    protected final static String TAG = "GoogleImaVideoProvider";

    protected final ZAdContext m_context;
    protected final String m_adTag;

    protected final ImaSdkFactory m_imaSdkFactory = ImaSdkFactory.getInstance();
    protected GoogleImaAdPlayer m_adPlayer = null;
    protected AdsManager m_adsManager = null;
    protected AdsLoader m_adsLoader = null;
    /**
     * Volatile because request() sets it on the calling thread and cleanUpAfterRequest clears it,
     * possibly from inside the UI-thread runnable; it rejects duplicate requests and late success
     * events.
     */
    protected volatile boolean m_requestIsActive = false;

    /**
     * Returns null when no ZAdContext is registered with the ServiceLocator, so callers must check
     * before calling request().
     */
    public static GoogleImaVideoProvider create(String adTag) {
        final ZAdContext context = ServiceLocator.getInstance().get(ZAdContext.class);
        if (context != null) {
            return new GoogleImaVideoProvider(context, adTag);
        }

        return null;
    }

    protected GoogleImaVideoProvider(ZAdContext context, String adTag) {
        m_adTag = adTag;
        m_context = context;
    }

    /**
     * Each early exit calls the native failure callback directly on the caller's thread without
     * posting it; only after onInterstitialRequestStarted does failure go through
     * onInterstitialRequestFailed and the GL thread.
     */
    public void request() {
        if (m_requestIsActive) {
            ZLog.warning(TAG, "Tried to request new interstitial [id=" + m_adTag + "], but it already being requested.");
            notifyInterstitialRequestFailed();
            return;
        }

        if (!m_context.hasInternetConnection()) {
            ZLog.warning(TAG, "Tried to request new interstitial [id=" + m_adTag + "], but there is no internet connection.");
            notifyInterstitialRequestFailed();
            return;
        }

        final IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager in not set.");
            notifyInterstitialRequestFailed();
            return;
        }

        // The flag is set before the runnable is posted, so a second request() made while this one
        // is still queued is rejected by the first check.
        onInterstitialRequestStarted();

        threadManager.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loader, player and display container are all built inside this UI-thread
                    // runnable; the player's view becomes the ad container and the player itself
                    // is handed to the SDK for playback.
                    m_adsLoader = m_imaSdkFactory.createAdsLoader(ServiceLocator.getInstance().getActivity());
                    m_adsLoader.addAdsLoadedListener(GoogleImaVideoProvider.this);
                    m_adsLoader.addAdErrorListener(GoogleImaVideoProvider.this);

                    m_adPlayer = new GoogleImaAdPlayer(m_context);

                    final AdDisplayContainer adDisplayContainer = m_imaSdkFactory.createAdDisplayContainer();
                    adDisplayContainer.setAdContainer(m_adPlayer.getAdView());
                    adDisplayContainer.setPlayer(m_adPlayer);

                    final AdsRequest request = m_imaSdkFactory.createAdsRequest();
                    request.setAdDisplayContainer(adDisplayContainer);
                    request.setAdTagUrl(m_adTag);

                    m_adsLoader.requestAds(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during setup resets state and reports failure the same way an
                    // SDK ad error would.
                    onInterstitialRequestFailed();
                }
            }
        });
    }

    /**
     * While a request is in flight, cancelling reports it to native code as a failure; otherwise
     * it only releases leftover objects and destroys any AdsManager still held.
     */
    public void cancel() {
        if (m_requestIsActive) {
            onInterstitialRequestFailed();
        } else {
            cleanUpAfterRequest();
        }
    }

    protected void onInterstitialRequestStarted() {
        ZLog.info(TAG, "Requesting new video...");

        m_requestIsActive = true;
    }

    protected void onInterstitialRequestFailed() {
        cleanUpAfterRequest();

        final IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager in not set.");
            return;
        }

        threadManager.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                notifyInterstitialRequestFailed();
            }
        });
    }

    protected void onInterstitialRequestSucceeded() {
        // Ignores a LOADED event that arrives after cancel() or a failure has already cleared the
        // flag.
        if (!m_requestIsActive) {
            ZLog.warning(TAG, "Received successful response from Google IMA, but wasn't waiting for it.");
            return;
        }

        // The video must be built before cleanup, since cleanUpAfterRequest nulls m_adPlayer and
        // m_adsManager.
        final GoogleImaVideo newInterstitial = constructGoogleImaVideo();

        cleanUpAfterRequest(true); // do not destroy AdsManager, because it will be used by GoogleImaVideo

        final IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
        if (threadManager == null) {
            ZLog.error(TAG, "Thread manager in not set.");
            return;
        }

        threadManager.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                ZLog.info(TAG, "Successfully received Google IMA interstitial.");

                notifyInterstitialRequestSucceeded(newInterstitial);
            }
        });
    }

    protected GoogleImaVideo constructGoogleImaVideo() {
        return new GoogleImaVideo(m_context, m_adPlayer, m_adsManager);
    }

    protected void cleanUpAfterRequest() {
        cleanUpAfterRequest(false);
    }

    /**
     * Listeners are removed before the references are dropped so later SDK callbacks no longer
     * reach this provider; with keepAdsManager true the manager is detached but not destroyed,
     * leaving it to the GoogleImaVideo.
     */
    protected void cleanUpAfterRequest(boolean keepAdsManager) {
        if (m_adsLoader != null) {
            m_adsLoader.removeAdErrorListener(this);
            m_adsLoader.removeAdsLoadedListener(this);
            m_adsLoader = null;
        }

        if (m_adsManager != null) {
            m_adsManager.removeAdErrorListener(this);
            m_adsManager.removeAdEventListener(this);

            if (!keepAdsManager) {
                m_adsManager.destroy();
            }

            m_adsManager = null;
        }

        m_adPlayer = null;
        m_requestIsActive = false;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        ZLog.info(TAG, "Got ad error: " + adErrorEvent.getError().toString() + ".");

        onInterstitialRequestFailed();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        ZLog.info(TAG, "Ads manager is loaded. Will request ads shortly...");

        m_adsManager = adsManagerLoadedEvent.getAdsManager();
        m_adsManager.addAdErrorListener(this);
        m_adsManager.addAdEventListener(this);

        // init() starts loading the ad; the resulting LOADED event reaches onAdEvent through the
        // listener added just above.
        m_adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        ZLog.info(TAG, "Got ad event: " + adEvent.getType().toString() + ".");

        switch (adEvent.getType()) {
            case LOADED:
                onInterstitialRequestSucceeded();
                break;
        }
    }

    /**
     * Implemented in native code; on the paths through onInterstitialRequestFailed and
     * onInterstitialRequestSucceeded these run on the GL thread.
     */
    protected native void notifyInterstitialRequestFailed();
    protected native void notifyInterstitialRequestSucceeded(GoogleImaVideo newVideo);
}
