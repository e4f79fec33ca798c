package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IronSource LevelPlay SDK (no reachable registry serves it). No network: each
 * call is logged under the tag "IronSource" (android.util.Log), and the answers go to the listeners
 * the code gave, posted to the main thread: init completes; a load makes one interstitial ready; a
 * rewarded video is available as soon as a rewarded-video listener is set; a show opens the ad,
 * reports its impression, rewards (videos) and closes it; a show with nothing ready fails.
 */
public final class IronSource
{
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static volatile LevelPlayInterstitialListener s_interstitialListener;
    private static volatile LevelPlayRewardedVideoListener s_rewardedVideoListener;
    private static volatile LogListener s_logListener;
    private static volatile SegmentListener s_segmentListener;
    private static volatile boolean s_interstitialReady;
    private static volatile boolean s_rewardedVideoAvailable;
    private static final List<ImpressionDataListener> s_impressionDataListeners = new CopyOnWriteArrayList<>();

    private IronSource() {}

    private static void say(String call)
    {
        Log.i("IronSource", call);
        LogListener logListener = s_logListener;
        if (logListener != null)
        {
            logListener.onLog(IronSourceLogger.IronSourceTag.API, call, 1);
        }
    }

    private static void answer(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only logged: no metadata reaches any ad network here, unlike LevelPlay, which passes such
     * keys on to the mediated networks.
     */
    public static void setMetaData(String key, String value) { say("setMetaData " + key + "=" + value); }

    /**
     * Only logged: consent changes no ad behavior here, unlike LevelPlay, which forwards it to the
     * mediated networks.
     */
    public static void setConsent(boolean consent) { say("setConsent " + consent); }

    public static void setLogListener(LogListener listener) { s_logListener = listener; }

    public static void setSegmentListener(SegmentListener listener) { s_segmentListener = listener; }

    public static void setAdaptersDebug(boolean enabled) { say("setAdaptersDebug " + enabled); }

    public static void setUserId(String userId) { say("setUserId " + userId); }

    public static void setSegment(IronSourceSegment segment)
    {
        say("setSegment " + segment.describe());
        SegmentListener listener = s_segmentListener;
        if (listener != null)
        {
            answer(() -> listener.onSegmentReceived(segment.m_name));
        }
    }

    /**
     * The app key is only logged and never checked, so init completes for any key, unlike
     * LevelPlay, which does not initialize with an invalid key.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits)
    {
        say("init " + appKey + " " + java.util.Arrays.toString(adUnits));
        answer(listener::onInitializationComplete);
    }

    public static void onResume(Activity activity) { say("onResume"); }

    public static void onPause(Activity activity) { say("onPause"); }

    /**
     * Only logged: no test suite screen opens here, unlike LevelPlay, which launches one over the
     * activity.
     */
    public static void launchTestSuite(Activity activity) { say("launchTestSuite"); }

    public static void addImpressionDataListener(ImpressionDataListener listener) { s_impressionDataListeners.add(listener); }

    public static void removeImpressionDataListener(ImpressionDataListener listener) { s_impressionDataListeners.remove(listener); }

    private static void impression()
    {
        for (ImpressionDataListener listener : s_impressionDataListeners)
        {
            listener.onImpressionSuccess(new ImpressionData());
        }
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) { s_interstitialListener = listener; }

    public static boolean isInterstitialReady() { return s_interstitialReady; }

    public static void loadInterstitial()
    {
        say("loadInterstitial");
        answer(() -> {
            s_interstitialReady = true;
            LevelPlayInterstitialListener listener = s_interstitialListener;
            if (listener != null)
            {
                listener.onAdReady(new AdInfo());
            }
        });
    }

    public static void showInterstitial() { showInterstitial(null); }

    public static void showInterstitial(String placementName)
    {
        say("showInterstitial " + placementName);
        final boolean ready = s_interstitialReady;
        s_interstitialReady = false;
        answer(() -> {
            LevelPlayInterstitialListener listener = s_interstitialListener;
            if (listener == null)
            {
                return;
            }
            AdInfo adInfo = new AdInfo();
            if (!ready)
            {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                return;
            }
            listener.onAdOpened(adInfo);
            listener.onAdShowSucceeded(adInfo);
            impression();
            listener.onAdClosed(adInfo);
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener)
    {
        s_rewardedVideoListener = listener;
        if (listener != null)
        {
            s_rewardedVideoAvailable = true;
            answer(() -> listener.onAdAvailable(new AdInfo()));
        }
    }

    public static boolean isRewardedVideoAvailable() { return s_rewardedVideoAvailable; }

    public static void showRewardedVideo() { showRewardedVideo(null); }

    public static void showRewardedVideo(String placementName)
    {
        say("showRewardedVideo " + placementName);
        final boolean available = s_rewardedVideoAvailable;
        answer(() -> {
            LevelPlayRewardedVideoListener listener = s_rewardedVideoListener;
            if (listener == null)
            {
                return;
            }
            AdInfo adInfo = new AdInfo();
            if (!available)
            {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                return;
            }
            listener.onAdOpened(adInfo);
            impression();
            listener.onAdRewarded(new Placement(), adInfo);
            listener.onAdClosed(adInfo);
        });
    }
}
