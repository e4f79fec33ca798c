/*
 * Adapts the IronSource LevelPlay rewarded video to the shared interstitial ad-source base. The
 * constructor registers this object as the SDK's rewarded-video listener and cleanup unregisters
 * it. Loading is driven by availability callbacks rather than by cache, which does nothing.
 * Availability maps to loaded and unavailability to load-failed. Open, click, close, reward and
 * show failure each go to the matching base hook.
 */
package com.ixvotix.supersonic.adsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource;
import com.zf3.core.ZLog;

public class SupersonicVideoAdSource extends AndroidAbstractInterstitialAdSource<AdInfo, Placement>
                              implements LevelPlayRewardedVideoListener {
    // Constructor

    SupersonicVideoAdSource() {
        // Registration happens here, so availability callbacks can reach this object from
        // construction on.
        IronSource.setLevelPlayRewardedVideoListener(this);
    }

    // AndroidAbstractInterstitialAdSource

    @Override
    public void cache() {
    }

    @Override
    public void cleanup() {
        IronSource.setLevelPlayRewardedVideoListener(null);
    }

    @Override
    public boolean isReady() {
        // Asks the SDK directly on every call rather than relying on the last callback.
        return IronSource.isRewardedVideoAvailable();
    }

    // LevelPlayRewardedVideoListener

    @Override
    public void onAdAvailable(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic video became available.");

        onLoaded(adInfo);
    }

    @Override
    public void onAdClicked(final Placement placement, final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic video has been clicked.");

        onWasPressed(adInfo);
    }

    @Override
    public void onAdClosed(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic video has been closed.");

        onWasClosed(true, adInfo);
    }

    @Override
    public void onAdOpened(final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic video has been opened.");

        // Unlike the interstitial source, the show is reported when the video opens.
        onWillBeShown(adInfo);
    }

    @Override
    public void onAdRewarded(final Placement placement, final AdInfo adInfo) {
        ZLog.info(TAG, "Supersonic video has a reward.");

        // The placement is passed on along with the ad info, so the base class receives it with
        // the reward.
        onRewarded(placement, adInfo);
    }

    @Override
    public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
        ZLog.error(TAG, "There was an error while showing Supersonic video : " + ironSourceError);

        onError(ironSourceError.getErrorMessage(), ironSourceError.getErrorCode(), adInfo);
    }

    @Override
    public void onAdUnavailable() {
        ZLog.info(TAG, "Supersonic video is no longer available.");

        // No SDK error exists here, so a fixed message and code 0 are used.
        onLoadFailed("Supersonic video is no longer available.", 0);
    }

    @Override
    public void show(final String pid, final String eventType) {
        ZLog.debug(TAG, "Show rewarded video with placement: " + pid + ", data: " + eventType);

        // An empty placement id is sent to the SDK as null rather than as an empty string.
        IronSource.showRewardedVideo(pid.isEmpty() ? null : pid);
    }

    // Members

    private static final String TAG = "SupersonicVideoAdSource";
}
