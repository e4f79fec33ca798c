/*
 * Base class for ad sources that leaves caching, readiness, showing and cleanup to subclasses.
 * Subclasses report each SDK event through one of the protected on* methods. Each wrapper captures
 * its arguments in a lambda that calls the matching native method and passes it to sendCallback.
 * sendCallback posts it to the GL thread through the IThreadManager. The AdInfo and AdReward type
 * parameters are passed to native code as they are, so their meaning is fixed by the subclass and
 * the native side.
 */
package com.ixvotix.core.adsource;

import com.zf3.core.ZLog;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

/**
 * Base class for ad sources (rewarded video, interstitial, etc.).
 * All events are forwarded to the native layer on the game thread.
 */
public abstract class AndroidAbstractInterstitialAdSource <AdInfo, AdReward>{

    private static final String TAG = "AndroidAdSource";
    public abstract void cache();

    public abstract boolean isReady();

    public abstract void show(final String tag, final String rewardTag);

    public abstract void cleanup();

    /**
     * Native entry points; the on* wrappers below invoke them from a Runnable posted to the GL
     * thread, not on the caller's thread.
     */
    protected native void onErrorNative(final String message, final int adType, final AdInfo info);

    protected native void onLoadFailedNative(final String message, final int adType);

    protected native void onLoadedNative(final AdInfo info);

    protected native void onRevenueReceivedNative(final AdInfo info);

    protected native void onRewardedNative(final AdReward reward, final AdInfo info);

    protected native void onWasClosedNative(final boolean withExtReward, final AdInfo info);

    protected native void onWasPressedNative(final AdInfo info);

    protected native void onWillBeShownNative(final AdInfo info);

    protected void onError(final String tag, final int adType, final AdInfo info) {
        // The tag argument is what native code receives as its message parameter.
        sendCallback(() -> onErrorNative(tag, adType, info));
    }

    protected void onLoadFailed(final String tag, final int adType) {
        sendCallback(() -> onLoadFailedNative(tag, adType));
    }

    protected void onLoaded(final AdInfo info) {
        sendCallback(() -> onLoadedNative(info));
    }

    protected void onRevenueReceived(final AdInfo info) {
        sendCallback(() -> onRevenueReceivedNative(info));
    }

    protected void onRewarded(final AdReward reward, final AdInfo info) {
        sendCallback(() -> onRewardedNative(reward, info));
    }

    protected void onWasClosed(final boolean withExtReward, final AdInfo info) {
        sendCallback(() -> onWasClosedNative(withExtReward, info));
    }

    protected void onWasPressed(final AdInfo info) {
        sendCallback(() -> onWasPressedNative(info));
    }

    protected void onWillBeShown(final AdInfo info) {
        sendCallback(() -> onWillBeShownNative(info));
    }

    /**
     * When no IThreadManager is registered, the event is logged and dropped rather than run on
     * the current thread, so native code never sees an event off the game thread.
     */
    private void sendCallback(final Runnable runnable) {
        // The service is looked up on every event, so a thread manager registered after this
        // object was built is still used.
        final IThreadManager threadManager = ServiceLocator.getInstance().getService(IThreadManager.class);
        if (threadManager != null) {
            threadManager.runOnGLThread(runnable);
        } else {
            ZLog.warning(TAG, "Thread manager is absent! Can't send callbacks.");
        }
    }
}
