/*
 * Connects Chartboost SDK callbacks to the AdMarvel interstitial adapter listener for
 * interstitials and rewarded videos, and copies in-play app data into AdMarvel native ads. The
 * constructor or updateListener stores weak references to the listener, the ad and, when the
 * context is an AdMarvelMediationActivity, that activity, plus a GUID. The callbacks read these
 * references, and each use checks that the reference and its target are non-null. Cache and
 * load-failure callbacks report only while the static
 * AdMarvelChartboostAdapter.isRequestedForCacheAds flag is true, and they reset it, so each
 * request gets at most one report. When no listener is left, the failure and dismiss paths fall
 * back to a state broadcast tagged with the GUID.
 */
package com.admarvel.android.admarvelchartboostadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelMediationActivity;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Model.CBError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One instance can serve several requests in turn, because updateListener and
 * updateActivityContext replace its references instead of needing a new delegate.
 */
public class InternalChartboostListener extends ChartboostDelegate {

    /**
     * Weak references keep this delegate from holding the listener, the ad or the activity in
     * memory. Each use checks both the reference and get(), because get() returns null once the
     * target has been collected.
     */
    private WeakReference<AdMarvelInterstitialAdapterListener> adMarvelInterstitialAdapterListener;
    private WeakReference<AdMarvelAd> adMarvelAdReference;
    /**
     * Stays null unless a context or activity that is an AdMarvelMediationActivity has been passed
     * in. Any code that finishes the activity, broadcasts a state change or fires a pixel is
     * skipped while it is null.
     */
    private WeakReference<AdMarvelMediationActivity> adMarvelMediationActivityWeakReference;
    /**
     * Set by willDisplayVideo and didDisplayRewardedVideo, and cleared by didCompleteRewardedVideo
     * or didCloseRewardedVideo. It lets the close callback tell a finished video from one that was
     * left early.
     */
    private boolean isDisplayingrewardVideo = false;
    /**
     * Sent as the WEBVIEW_GUID extra of the fallback state broadcast, so that a receiver can tell
     * which ad the broadcast refers to.
     */
    private String WEBVIEW_GUID = null;

    /**
     * Leaves every reference null. Until updateListener runs, the guarded callbacks only log, and
     * the cache and failure callbacks still reset the shared cache flag.
     */
    public InternalChartboostListener() {
    }

    /**
     * Unlike updateListener, this leaves the activity reference null when the context is not an
     * AdMarvelMediationActivity.
     */
    public InternalChartboostListener(AdMarvelInterstitialAdapterListener inlistener, AdMarvelAd adMarvelAd, Context context, String guid) {
        super();
        adMarvelInterstitialAdapterListener = new WeakReference<AdMarvelInterstitialAdapterListener>(inlistener);
        adMarvelAdReference = new WeakReference<AdMarvelAd>(adMarvelAd);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof AdMarvelMediationActivity) {
                adMarvelMediationActivityWeakReference = new WeakReference<AdMarvelMediationActivity>((AdMarvelMediationActivity) activity);
            }
        }
        WEBVIEW_GUID = guid;
    }

    /**
     * Replaces the listener, the ad and the GUID every time. The activity reference is replaced
     * only when the new context is an AdMarvelMediationActivity; otherwise the earlier activity
     * stays in use.
     */
    public void updateListener(AdMarvelInterstitialAdapterListener inlistener, AdMarvelAd adMarvelAd, Context context, String guid) {
        adMarvelInterstitialAdapterListener = new WeakReference<AdMarvelInterstitialAdapterListener>(inlistener);
        adMarvelAdReference = new WeakReference<AdMarvelAd>(adMarvelAd);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof AdMarvelMediationActivity) {
                adMarvelMediationActivityWeakReference = new WeakReference<AdMarvelMediationActivity>((AdMarvelMediationActivity) activity);
            }
        }
        WEBVIEW_GUID = guid;
    }

    /**
     * Any other kind of activity is ignored, and the previous reference is kept.
     */
    public void updateActivityContext(Activity activity) {
        if (activity instanceof AdMarvelMediationActivity) {
            adMarvelMediationActivityWeakReference = new WeakReference<AdMarvelMediationActivity>((AdMarvelMediationActivity) activity);
        }
    }

    /**
     * Chartboost may always request an interstitial; showing it is controlled separately by
     * isDisplayInterstitialCalled.
     */
    @Override
    public boolean shouldRequestInterstitial(String location) {
        Logging.log("Chartboost SDK : shouldRequestInterstitial");
        return true;
    }

    /**
     * Package-private and false at start. It decides whether Chartboost may show an interstitial
     * or a rewarded video. This class only reads it.
     */
    boolean isDisplayInterstitialCalled = false;

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        Logging.log("Chartboost SDK : shouldDisplayInterstitial");
        // While this is false, Chartboost is told not to show the interstitial, even if one is
        // cached.
        return isDisplayInterstitialCalled;
    }

    @Override
    public void didCacheInterstitial(String location) {
        Logging.log("Chartboost SDK : didCacheInterstitial:" + location);
        // The flag is shared by every instance and reset here. A second cache callback for the
        // same request returns early and does not report a second ad.
        if (AdMarvelChartboostAdapter.isRequestedForCacheAds == true) {
            AdMarvelChartboostAdapter.isRequestedForCacheAds = false;

        } else {
            return;
        }
        // The app id passed on is taken from the stored AdMarvel ad. If that ad has been
        // collected, nothing is reported, but the flag has already been reset.
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null && adMarvelAdReference != null && adMarvelAdReference.get() != null) {
            adMarvelInterstitialAdapterListener.get().onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, adMarvelAdReference.get().getAppId(), adMarvelAdReference.get());
            Logging.log("Chartboost SDK : onReceiveInterstitialAd");
        }
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e) {
        Logging.log("Chartboost SDK : didFailToLoadInterstitial");
        // Works the same way as the cache callback: failures arriving while no request is pending
        // are dropped.
        if (AdMarvelChartboostAdapter.isRequestedForCacheAds == true) {
            AdMarvelChartboostAdapter.isRequestedForCacheAds = false;

        } else {
            return;
        }
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null && adMarvelAdReference != null && adMarvelAdReference.get() != null) {
            // Reports the fixed code 205 together with the reason text that AdMarvelUtils gives
            // for it.
            adMarvelInterstitialAdapterListener.get().onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, adMarvelAdReference.get().getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAdReference.get());
            Logging.log("Chartboost : onFailedToReceiveInterstitialAd");
        } else {
            Logging.log("Chartboost SDK : onFailedToReceiveInterstitialAd .. No listener Found");
            // With no listener to tell, an action broadcast goes through the application context
            // to announce the state change for this GUID.
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.admarvel.adreceiver.STATE");
                intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
                adMarvelMediationActivityWeakReference.get().getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Finishes the mediation activity first and then reports the close. Exceptions from finish are
     * caught so that the listener or the broadcast still runs.
     */
    @Override
    public void didDismissInterstitial(String location) {
        Logging.log("Chartboost SDK : didDismissInterstitial");

        try {
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                adMarvelMediationActivityWeakReference.get().finish();
                Logging.log("Chartboost SDK : Closing MediationActivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onCloseInterstitialAd();
            Logging.log("Chartboost SDK : onCloseInterstitialAd");
        } else {
            Logging.log("Chartboost SDK : onCloseInterstitialAd .. No listener Found");
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.admarvel.adreceiver.STATE");
                intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
                adMarvelMediationActivityWeakReference.get().getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Only logs; the dismiss callback does the closing work.
     */
    @Override
    public void didCloseInterstitial(String location) {
        Logging.log("Chartboost SDK : didCloseInterstitial");
    }

    /**
     * The listener gets an empty string as the click argument. The "open" pixel fires only when
     * both the ad and the mediation activity are still alive, and uses the activity's base
     * context.
     */
    @Override
    public void didClickInterstitial(String location) {
        Logging.log("Chartboost SDK : didClickInterstitial");
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onClickInterstitialAd("");
            Logging.log("Chartboost SDK :  onClickInterstitialAd");
        } else {
            Logging.log("Chartboost SDK : onClickInterstitialAd .. No listener Found");
        }
        if (adMarvelAdReference != null && adMarvelAdReference.get() != null && adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
            adMarvelAdReference.get().firePixelOfCustomAdEvents("open", adMarvelMediationActivityWeakReference.get().getBaseContext(), null);
        }
    }

    /**
     * Does not change isDisplayingrewardVideo; only the rewarded-video callbacks use that flag.
     */
    @Override
    public void didDisplayInterstitial(String location) {
        Logging.log("Chartboost SDK : didDisplayInterstitial");

        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onInterstitialDisplayed();
            Logging.log("Chartboost SDK : onInterstitialDisplayed");
        } else {
            Logging.log("Chartboost SDK : onInterstitialDisplayed .. No listener Found");
        }
    }

    /**
     * More Apps requests and displays are always allowed, and their other callbacks below do
     * nothing.
     */
    @Override
    public boolean shouldRequestMoreApps(String location) {
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps(String location) {
        return true;
    }

    @Override
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    }

    @Override
    public void didCacheMoreApps(String location) {
    }

    @Override
    public void didDismissMoreApps(String location) {
    }

    @Override
    public void didCloseMoreApps(String location) {
    }

    @Override
    public void didClickMoreApps(String location) {
    }

    @Override
    public void didDisplayMoreApps(String location) {
    }

    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
    }

    /**
     * Uses the same display flag as interstitials, so one switch controls both kinds of ad.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(String location) {

        Logging.log("Chartboost SDK : shouldDisplayRewardedVideo - "+location);
        return isDisplayInterstitialCalled;
    }

    /**
     * A cached rewarded video is reported through onReceiveInterstitialAd, exactly like an
     * interstitial.
     */
    @Override
    public void didCacheRewardedVideo(String location) {
        Logging.log("Chartboost SDK : didCacheRewardedVideo - "+location);
        if (AdMarvelChartboostAdapter.isRequestedForCacheAds == true) {
            AdMarvelChartboostAdapter.isRequestedForCacheAds = false;
        } else {
            return;
        }
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null && adMarvelAdReference != null && adMarvelAdReference.get() != null) {
            adMarvelInterstitialAdapterListener.get().onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, adMarvelAdReference.get().getAppId(), adMarvelAdReference.get());
            Logging.log("Chartboost SDK : onReceiveRewardedAd");
        }
    }

    /**
     * Same flow as the interstitial failure: code 205, a listener report or a fallback broadcast,
     * and nothing when no cache request is pending.
     */
    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError e) {
        Logging.log("Chartboost : didFailToLoadRewardedVideo - "+location);
        if (AdMarvelChartboostAdapter.isRequestedForCacheAds == true) {
            AdMarvelChartboostAdapter.isRequestedForCacheAds = false;
        } else {
            return;
        }
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null && adMarvelAdReference != null && adMarvelAdReference.get() != null) {
            adMarvelInterstitialAdapterListener.get().onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, adMarvelAdReference.get().getAppId(), 205, AdMarvelUtils.getErrorReason(205), adMarvelAdReference.get());
            Logging.log("Chartboost : onFailedToReceiveRewardedAd");
        } else {
            Logging.log("Chartboost SDK : onFailedToReceiveRewardedAd .. No listener Found");
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.admarvel.adreceiver.STATE");
                intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
                adMarvelMediationActivityWeakReference.get().getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Same flow as interstitial dismissal: finish the activity, then onCloseInterstitialAd or the
     * GUID broadcast.
     */
    @Override
    public void didDismissRewardedVideo(String location) {
        Logging.log("Chartboost SDK: didDismissRewardedVideo - "+location);
        try {
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                adMarvelMediationActivityWeakReference.get().finish();
                Logging.log("Chartboost SDK : Closing MediationActivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onCloseInterstitialAd();
            Logging.log("Chartboost SDK: onCloseInterstitialAd");
        } else {
            Logging.log("Chartboost SDK: onCloseInterstitialAd .. No listener Found");
            if (adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
                Intent intent = new Intent();
                intent.setAction("com.admarvel.adreceiver.STATE");
                intent.putExtra("WEBVIEW_GUID", WEBVIEW_GUID);
                adMarvelMediationActivityWeakReference.get().getApplicationContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * The flag is still true only if the video was shown and never completed. For example,
     * willDisplayVideo sets it, the user closes early, and onReward(false) is sent. After
     * completion it is already cleared, so nothing more is sent.
     */
    @Override
    public void didCloseRewardedVideo(String location) {
        Logging.log("Chartboost SDK: didCloseRewardedVideo - "+location);
        if (isDisplayingrewardVideo) {
            isDisplayingrewardVideo = false;
            if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
                adMarvelInterstitialAdapterListener.get().onReward(false, AdMarvelUtils.SDKAdNetwork.CHARTBOOST, "complete");
            }
        }
    }

    @Override
    public void didClickRewardedVideo(String location) {
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onClickInterstitialAd("");
            Logging.log("Chartboost : noFill - onClickInterstitialAd");
        } else {
            Logging.log("Chartboost SDK : onClickInterstitialAd .. No listener Found");
        }
        if (adMarvelAdReference != null && adMarvelAdReference.get() != null && adMarvelMediationActivityWeakReference != null && adMarvelMediationActivityWeakReference.get() != null) {
            adMarvelAdReference.get().firePixelOfCustomAdEvents("open", adMarvelMediationActivityWeakReference.get().getBaseContext(), null);
        }
    }

    /**
     * Clears the display flag first, so the close callback that follows does not send a second,
     * false reward.
     */
    @Override
    public void didCompleteRewardedVideo(String location, int rewardAmount) {
        isDisplayingrewardVideo = false;

        Logging.log("Chartboost : didCompleteRewardedVideo - "+rewardAmount);
        // A reward outcome is sent only for ads marked as reward interstitials. A rewardAmount of
        // 10 sends true; 0 or a negative value sends false.
        if (adMarvelAdReference != null && adMarvelAdReference.get() != null && adMarvelAdReference.get().isRewardInterstitial()) {
            if (rewardAmount > 0) {
                if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
                    adMarvelInterstitialAdapterListener.get().onReward(true, AdMarvelUtils.SDKAdNetwork.CHARTBOOST, "complete");
                }
            } else {
                if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
                    adMarvelInterstitialAdapterListener.get().onReward(false, AdMarvelUtils.SDKAdNetwork.CHARTBOOST, "complete");
                }
            }
        }

        // The COMPLETE video event is sent whether or not the ad is a reward interstitial.
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onAdMarvelVideoEvent(AdMarvelUtils.AdMarvelVideoEvents.COMPLETE, null);
            Logging.log("Chartboost : onAdMarvelVideoEvent Complete");
        }
    }

    /**
     * Sets the flag again, so a close after this display without a completion reports that no
     * reward was earned.
     */
    @Override
    public void didDisplayRewardedVideo(String location) {

        isDisplayingrewardVideo = true;
        Logging.log("Chartboost : didDisplayRewardedVideo");
        if (adMarvelInterstitialAdapterListener != null && adMarvelInterstitialAdapterListener.get() != null) {
            adMarvelInterstitialAdapterListener.get().onInterstitialDisplayed();
            Logging.log("Chartboost : onInterstitialDisplayed");
        } else {
            Logging.log("Chartboost SDK : onInterstitialDisplayed .. No listener Found");
        }
    }

    /**
     * Marks the video as showing before its display callback, so an early close is treated as not
     * rewarded.
     */
    @Override
    public void willDisplayVideo(String location) {
        Logging.log("Chartboost : willDisplayVideo - "+location);
        isDisplayingrewardVideo = true;
    }

    /**
     * Returns false only when an exception escapes the outer block. A null ad or a null in-play
     * object returns true without any update. With a name but no icon, the ad gets a map holding
     * only "displayName".
     */
    boolean updateAdMarvelNativeAd(AdMarvelNativeAd admarvelNativeAd, CBInPlay cbInPlay) {
        try {
            HashMap<String, Object> nativeField = new HashMap<String, Object>();
            if (admarvelNativeAd != null && cbInPlay != null) {
                if (cbInPlay.getAppName() != null) {
                    nativeField.put("displayName", cbInPlay.getAppName());
                }
                // An exception while building the icon is caught here, so the name and the update
                // still go through.
                if (cbInPlay.getAppIcon() != null) {
                    try {

                        Bitmap iconBitmap = cbInPlay.getAppIcon();
                        AdMarvelNativeImage nativeAdImage = new AdMarvelNativeImage();
                        if (iconBitmap != null) {
                            nativeAdImage.setBitmap(iconBitmap);
                        }
                        nativeField.put("icon", nativeAdImage);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The map passes only the keys that were filled; an empty map is possible when the
                // in-play object has neither a name nor an icon.
                admarvelNativeAd.updateNativeAdFromAdapter(nativeField);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
