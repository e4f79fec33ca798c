/*
 * Adapts Millennial Media interstitials to the mediation base class it extends. initInterstitial
 * checks the site and placement ids in the config. It then runs SDK setup on the UI thread: log
 * level, MMSDK initialization, the stored age and gender, and the site id, and it notifies every
 * registered interstitial listener. loadInterstitial creates an InterstitialAd for the placement
 * and loads it with the Activity last stored by initInterstitial or onResume, and it skips the
 * load while none is stored. mmAdListener sends load results to all registered listeners, but
 * show, click and close events go only to the listener recorded by showInterstitial.
 */
package com.ironsource.adapters.millennialmedia;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.b.b_2;
import com.ironsource.b.d.c_2;
import com.ironsource.b.d.d_2;
import com.ironsource.b.f.ah;
import com.ironsource.b.f.s;
import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;

import org.json.JSONObject;

/**
 * Millennial Media Adapter for mediation
 */

public class MillennialMediaAdapter extends b_2 {

    private static final String VERSION = "4.0.0";

    /**
     * Written by onResume and by the UI-thread task of initInterstitial; loadInterstitial and
     * showInterstitial use whichever value was written last.
     */
    private Activity mActivity;
    private InterstitialAd mInterstitialAd;
    /**
     * Null gender and age -1 act as "not set", so initInterstitial leaves them out of UserData;
     * any other age, including 0, is sent.
     */
    private UserData.Gender mGender = null;
    private int mAge = -1;

    /**
     * Config keys; optString yields an empty result for a missing key, which the TextUtils.isEmpty
     * check in initInterstitial rejects.
     */
    private final String MM_SITE_ID = "siteId";
    private final String MM_PLACEMENT_ID = "placementId";

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static MillennialMediaAdapter startAdapter(String providerName) {
        return new MillennialMediaAdapter(providerName);
    }

    private MillennialMediaAdapter(String providerName) {
        super(providerName);

    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return "6.3.1-4006cb2";
    }

    /**
     * Only stores the Activity; later load and show calls use it.
     */
    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    /**
     * Stored only; it takes effect the next time initInterstitial builds UserData.
     */
    @Override
    public void setAge(int age) {
        mAge = age;
    }

    @Override
    public void setGender(String gender) {
        // String switches are case-sensitive, so any value other than exactly "female" or "male"
        // becomes UNKNOWN; for example "Female" maps to UNKNOWN. Like age, it applies at the next
        // init.
        switch (gender) {
            case "female":
                mGender = UserData.Gender.FEMALE;
                break;
            case "male":
                mGender = UserData.Gender.MALE;
                break;
            case "unknown":
            default:
                mGender = UserData.Gender.UNKNOWN;
                break;
        }
    }

    /**
     * Rewarded video is not served by this adapter: these four methods do nothing, and
     * availability is reported as false.
     */
    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config, ah rewardedVideoSmashListener) {
    }

    @Override
    public void fetchRewardedVideo(JSONObject config) {
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject config) {
        return false;
    }

    @Override
    public void showRewardedVideo(JSONObject config, ah smash) {
    }

    @Override
    public void initInterstitial(final Activity activity, String appKey, String userId, final JSONObject config, final s interstitialListener) {
        // Both ids must be non-empty; if either one is absent, only the passed listener gets the
        // error and the UI-thread setup below never runs.
        if (TextUtils.isEmpty(config.optString(MM_PLACEMENT_ID)) || TextUtils.isEmpty(config.optString(MM_SITE_ID))) {
            if (interstitialListener != null) {
                interstitialListener.a(com.ironsource.b.h.d_2.b("Missing params", "Interstitial"));
            }

            return;
        }

        // Setup is posted to the Activity's UI thread, so initInterstitial returns before the SDK
        // is ready, and listeners are notified later from that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity = activity;

                    boolean adaptersDebug = false;

                    // Check if adaptersDebug mode is enabled. If we have a crash - this should be false.
                    try {
                        adaptersDebug = isAdaptersDebugEnabled();
                    } catch (NoSuchMethodError e) {
                        // Do nothing. The SDK in use does not support this method
                    }

                    // Debug mode gives verbose SDK logging; otherwise only warnings and above are
                    // logged.
                    if (adaptersDebug) {
                        MMLog.setLogLevel(Log.VERBOSE);
                    } else {
                        MMLog.setLogLevel(Log.WARN);
                    }

                    // Initialize the SDK here before making any requests.
                    MMSDK.initialize(activity.getApplication());

                    // UserData is rebuilt from the stored fields on every init, so age or gender
                    // set after init are not sent until init runs again.
                    final UserData userData = new UserData();

                    if (mAge != -1) {
                        userData.setAge(mAge);
                    }

                    if (mGender != null) {
                        userData.setGender(mGender);
                    }

                    MMSDK.setUserData(userData);

                    // Create the AppInfo object representing your app configuration.
                    final AppInfo appInfo = new AppInfo();
                    // Only the site id goes into AppInfo here; the placement id is read later, in
                    // loadInterstitial.
                    appInfo.setSiteId(config.optString(MM_SITE_ID));
                    MMSDK.setAppInfo(appInfo);

                    // Success goes to every non-null listener in the inherited
                    // mAllInterstitialSmashes through y(), not only to the listener passed in.
                    for (final s smash : mAllInterstitialSmashes) {
                        if (smash != null) {
                            smash.y();
                        }
                    }

                } catch (MMException e) {
                    // An MMException from any setup step sends its localized message to every
                    // registered listener through a(...), tagged "Interstitial".
                    for (final s smash : mAllInterstitialSmashes) {
                        if (smash != null) {
                            smash.a(com.ironsource.b.h.d_2.b(e.getLocalizedMessage(), "Interstitial"));
                        }
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call replaces mInterstitialAd with a new instance for the config's placement and
     * attaches mmAdListener. The outcome arrives later through onLoaded or onLoadFailed.
     */
    @Override
    public void loadInterstitial(JSONObject config, s interstitialListener) {
        try {
            // Retrieve the InterstitialAd object for a particular placement.
            mInterstitialAd = InterstitialAd.createInstance(config.optString(MM_PLACEMENT_ID));

            // Set the listener to be notified when an ad is ready, load fails, or gets displayed.
            mInterstitialAd.setListener(mmAdListener);

            if (mInterstitialAd != null && mActivity != null) {
                // Load an ad with default parameters.
                mInterstitialAd.load(mActivity, null);
            }

        } catch (MMException e) {
            // A failure to create the ad is reported as a load failure to all registered
            // listeners, not just the caller.
            for (final s smash : mAllInterstitialSmashes) {
                if (smash != null) {
                    smash.onInterstitialAdLoadFailed(com.ironsource.b.h.d_2.j(e.getLocalizedMessage()));
                }
            }

            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitial(JSONObject config, s interstitialListener) {
        // Recorded before the readiness check, so both the immediate failure below and the later
        // mmAdListener show events reach this listener.
        mActiveInterstitialSmash = interstitialListener;

        // Make sure the Ad exists and is ready.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            try {
                mInterstitialAd.show(mActivity);

            } catch (MMException e) {
                if (mActiveInterstitialSmash != null) {
                    mActiveInterstitialSmash.onInterstitialAdShowFailed(com.ironsource.b.h.d_2.c("Interstitial"));
                }

                e.printStackTrace();
            }
        } else {
            // Covers a missing or unready ad; for example, after onLoadFailed has cleared
            // mInterstitialAd, showing fails at once.
            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdShowFailed(com.ironsource.b.h.d_2.c("Interstitial"));
            }
        }
    }

    /**
     * Uses the same test that showInterstitial applies before showing.
     */
    @Override
    public boolean isInterstitialReady(JSONObject config) {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    //** InterstitialListener for interstitialAd **//
    private InterstitialAd.InterstitialListener mmAdListener = new InterstitialAd.InterstitialListener() {
        // Load results fan out to all registered listeners, unlike the show events below.
        @Override
        public void onLoaded(InterstitialAd ad) {
            d_2.c().a(c_2.b_2.INTERNAL, "onAdLoaded", 1);
            for (final s smash : mAllInterstitialSmashes) {
                if (smash != null) {
                    smash.onInterstitialAdReady();
                }
            }
        }

        @Override
        public void onLoadFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
            d_2.c().a(c_2.b_2.INTERNAL, "onAdFailedToLoad", 1);
            // Dropping the ad makes isInterstitialReady false, and showInterstitial fails, until
            // the next loadInterstitial.
            mInterstitialAd = null;

            // For example, code 202 yields "The ad was not loaded ( 202 )", and an unmapped code 5
            // yields "Unknown error ( 5 )".
            String errorMsg = getMMErrorCodeToString(errorStatus.getErrorCode()) + " ( " + errorStatus.getErrorCode() + " )";

            for (final s smash : mAllInterstitialSmashes) {
                if (smash != null) {
                    smash.onInterstitialAdLoadFailed(com.ironsource.b.h.d_2.j(errorMsg));
                }
            }
        }

        @Override
        public void onShown(InterstitialAd ad) {
            // Show events go only to the listener recorded by showInterstitial; onShown reports
            // opened and then show succeeded, in that order.
            d_2.c().a(c_2.b_2.INTERNAL, "onShown", 1);

            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdOpened();
                mActiveInterstitialSmash.onInterstitialAdShowSucceeded();
            }
        }

        @Override
        public void onShowFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
            d_2.c().a(c_2.b_2.INTERNAL, "onShowFailed", 1);

            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdShowFailed(com.ironsource.b.h.d_2.c("Interstitial"));
            }
        }

        @Override
        public void onClosed(InterstitialAd ad) {
            d_2.c().a(c_2.b_2.INTERNAL, "onAdClosed", 1);

            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdClosed();
            }
        }

        @Override
        public void onClicked(InterstitialAd ad) {
            d_2.c().a(c_2.b_2.INTERNAL, "onClicked", 1);

            if (mActiveInterstitialSmash != null) {
                mActiveInterstitialSmash.onInterstitialAdClicked();
            }
        }

        // Leaving the app and expiry are only logged; expiry does not clear mInterstitialAd, so
        // readiness then depends on the SDK's isReady.
        @Override
        public void onAdLeftApplication(InterstitialAd ad) {
            d_2.c().a(c_2.b_2.INTERNAL, "onAdLeftApplication", 1);
        }

        @Override
        public void onExpired(InterstitialAd ad) {
            d_2.c().a(c_2.b_2.INTERNAL, "onExpired", 1);
        }

    };

    /**
     * Maps three SDK error codes to text; any other code gives "Unknown error".
     */
    private String getMMErrorCodeToString(int errorCode) {
        String errorMessage;

        switch (errorCode) {
            case 203:
                errorMessage = "The ad was already loaded";
                break;
            case 201:
                errorMessage = "The ad has expired";
                break;
            case 202:
                errorMessage = "The ad was not loaded";
                break;
            default:
                errorMessage = "Unknown error";
                break;
        }

        return errorMessage;
    }
}
