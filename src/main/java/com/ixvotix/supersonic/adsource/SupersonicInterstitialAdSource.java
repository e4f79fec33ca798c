/*
 * Adapts the IronSource LevelPlay interstitial to the shared interstitial ad-source base. The
 * constructor registers this object as the SDK's interstitial listener and cleanup unregisters it.
 * cache asks the SDK to load, and isReady asks whether a load finished. SDK callbacks are
 * forwarded to the base hooks: ready to loaded, load failure to load-failed, show success to
 * will-be-shown, click to pressed, close to closed, and show failure to error.
 */
package com.ixvotix.supersonic.adsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource;
import com.zf3.core.ZLog;

public class SupersonicInterstitialAdSource extends AndroidAbstractInterstitialAdSource<AdInfo, Placement>
                                     implements LevelPlayInterstitialListener {
    // Constructor

    SupersonicInterstitialAdSource() {
        // Registration happens here, so SDK callbacks can reach this object as soon as it is
        // constructed.
        IronSource.setLevelPlayInterstitialListener(this);
    }

    // AndroidAbstractInterstitialAdSource

    @Override
    public void cache() {
        IronSource.loadInterstitial();
    }

    @Override
    public void cleanup() {
        // Unregistering stops further SDK callbacks from reaching this object.
        IronSource.setLevelPlayInterstitialListener(null);
    }

    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    // LevelPlayInterstitialListener

    @Override
    public void onAdClicked(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic interstitial clicked.");

        onWasPressed(adInfo);
    }

    @Override
    public void onAdClosed(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic interstitial close.");

        onWasClosed(true, adInfo);
    }

    @Override
    public void onAdLoadFailed(final IronSourceError ironSourceError) {
        ZLog.error(TAG, "Supersonic interstitial failed to load: " + ironSourceError);

        // Forwards the SDK's message and numeric code unchanged.
        onLoadFailed(ironSourceError.getErrorMessage(), ironSourceError.getErrorCode());
    }

    @Override
    public void onAdOpened(final AdInfo adInfo) {
        // Opening is only logged; the base hook for showing is called from onAdShowSucceeded
        // instead.
        ZLog.info(TAG, "Supersonic interstitial open.");
    }

    @Override
    public void onAdReady(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic interstitial ready.");

        onLoaded(adInfo);
    }

    @Override
    public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
        ZLog.error(TAG, "Supersonic interstitial failed to show: " + ironSourceError);

        onError(ironSourceError.getErrorMessage(), ironSourceError.getErrorCode(), adInfo);
    }

    @Override
    public void onAdShowSucceeded(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic interstitial shown.");

        onWillBeShown(adInfo);
    }

    @Override
    public void show(final String pid, final String eventType) {
        ZLog.debug(TAG, "Show interstitial with placement: " + pid + ", data: " + eventType);

        // An empty placement id is sent to the SDK as null rather than as an empty string.
        IronSource.showInterstitial(pid.isEmpty() ? null : pid);
    }

    // Members

    private static final String TAG = "SupersonicVideoAdSource";
}
