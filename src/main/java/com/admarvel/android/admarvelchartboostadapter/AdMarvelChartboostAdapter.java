/*
 * Connects the mediation framework to the Chartboost SDK for interstitial, rewarded video and
 * in-play native ads. loadAd and loadNativeAd read the ad XML attributes into the location,
 * orientation and credential fields. They also build an "appId|signature|locations" string, which
 * initializeHandler compares with strings saved in SharedPreferences to decide whether the SDK
 * must be restarted and which locations to pre-cache. Two static flags shared by every instance
 * record whether the SDK was started here and whether that was from a client string or a server
 * string. The request methods then check whether the SDK already holds an ad for targetLocation
 * and either report it at once or start caching. They depend on the fields set by an earlier load
 * call, and loadAd's start path also needs the activity kept by initialize or displayInterstitial.
 */
package com.admarvel.android.admarvelchartboostadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.AdMarvelXMLElement;
import com.admarvel.android.ads.internal.AdMarvelXMLReader;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapter;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Libraries.CBLogging;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;

/**
 * Instance fields hold values from the most recent ad XML. The static flags and the saved
 * preference strings describe the single SDK start, which all instances share.
 */
public class AdMarvelChartboostAdapter extends AdMarvelAdapter {

    /**
     * Name of the preferences file that getAdMarvelPreferences opens in private mode. Both
     * init-string keys below are stored in it.
     */
    private static final String ADMARVEL_PREFERENCES = "admarvel_preferences";
    /**
     * Key for the init string last passed through initializeHandler or storeServerInitParams.
     * initialize reads it to start the SDK, and initializeHandler compares new strings against it.
     */
    private static final String CB_SERVER_INIT_PARAMS = "cb_server_init_params";
    /**
     * Key for the local-extras string given to initialize. initializeHandler's client branch
     * compares new strings against it.
     */
    private static final String CB_CLIENT_INIT_PARAMS = "cb_client_init_params";
    /**
     * Set by initializer when it starts the SDK from a client string. While this flag and the
     * server flag are both false, both availability checks return status 1. initializeHandler's
     * client branch can set the server flag while leaving this one true.
     */
    private static boolean isCBInitilizedWithClientInitParams = false;
    /**
     * Set by initializer whenever it is called with canInitilize true, which covers every call
     * made from initializeHandler.
     */
    private static boolean isCBInitilizedWithServerInitParams = false;
    /**
     * Becomes true when a request found nothing ready and issued a cache call. It is cleared at
     * the start of each interstitial request and when the SDK has just been restarted.
     */
    static boolean isRequestedForCacheAds = false;
    /**
     * Location name used for every has/show/cache call. The custom location wins, then the
     * targetLocation attribute, and "Default" is used when both are null or empty.
     */
    private String targetLocation;
    /**
     * Comma-separated location list taken from the XML. It is appended to the init string as its
     * third pipe segment, and the custom list joins it there.
     */
    private String supportedLocations;
    private String supportedCustomLocations;
    private String targetCustomLocation;
    private String supportedTargetLocation;
    /**
     * Raw avail_ttl attribute that is handed to AdMarvelUtils.updateTTlValueFromAdapter. It keeps
     * its previous value when a new XML has no such attribute.
     */
    private String cbTTLVal;
    /**
     * Created lazily and reused, then installed as the SDK delegate by initializer and by both
     * interstitial methods.
     */
    private InternalChartboostListener internalChartboostListener = null;
    /**
     * Last in-play ad fetched by requestNativeAd. handleClick and handleImpression act on it.
     */
    private CBInPlay cbInPlay;
    /**
     * "Portrait" or "Landscape", compared ignoring case. Any other value, or null, leaves the
     * activity orientation untouched.
     */
    private String lockOrientation;
    /**
     * Weak, so holding it does not keep the activity alive. initialize and displayInterstitial set
     * it; loadAd, loadNativeAd and destroy read it.
     */
    private WeakReference<Activity> activityReference;
    private String WEBVIEW_GUID;


    /**
     * Credentials saved by loadNativeAd for the later requestNativeAd call, because native ads
     * carry no app id or signature of their own here.
     */
    private String chartboostAppSignature, chartboostAppID;
    /**
     * Kept from the last interstitial request so that handleBackKeyPressed can report a close.
     */
    private AdMarvelInterstitialAdapterListener admarvelInterstitialAdapterListener;

    @Override
    public String getAdapterVersion() {

        return Version.ADAPTER_VERSION;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean displayInterstitial(Activity context, boolean isReward) {
        activityReference = new WeakReference<Activity>(context);
        Logging.log("Chartboost SDK Adapter - displayInterstitial");
        // Marks the listener as being in the display phase and hands it the showing activity.
        // Setting the delegate again routes SDK callbacks to this listener.
        if(internalChartboostListener != null) {
            internalChartboostListener.isDisplayInterstitialCalled = true;
            internalChartboostListener.updateActivityContext(context);
            Chartboost.setDelegate(internalChartboostListener);
        }
        if (isReward) {
            if (Chartboost.hasRewardedVideo(targetLocation)) {
                // The orientation lock is applied before the show call, so the ad opens in the
                // locked orientation.
                if (lockOrientation != null) {
                    if (lockOrientation.equalsIgnoreCase("Portrait")) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Logging.log("Chartboost SDK Adapter - Portrait Lock");
                    } else if (lockOrientation.equalsIgnoreCase("Landscape")) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Logging.log("Chartboost SDK Adapter - Landscape Lock");
                    }
                }
                Chartboost.showRewardedVideo(targetLocation);
                return true;
            }
        } else {
            if (Chartboost.hasInterstitial(targetLocation)) {
                if (lockOrientation != null) {
                    if (lockOrientation.equalsIgnoreCase("Portrait")) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (lockOrientation.equalsIgnoreCase("Landscape")) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                Chartboost.showInterstitial(targetLocation);
                return true;
            }
        }
        return false;
    }

    @Override
    public AdMarvelAd loadAd(AdMarvelAd ad, AdMarvelXMLReader reader) {
        Logging.log("Chartboost SDK Adapter - loadAd");
        AdMarvelXMLElement adMarvelXMLElement = reader.getParsedXMLData();

        final String appId = adMarvelXMLElement.getAttributes().get("appid");
        if (appId != null && appId.length() > 0) {
            ad.setAppId(appId);
        }

        final String appSignature = adMarvelXMLElement.getAttributes().get("appsignature");
        if (appSignature != null && appSignature.length() > 0) {
            ad.setChartboostAppSignature(appSignature);
        }
        final String ttlValue = adMarvelXMLElement.getAttributes().get("avail_ttl");
        if (ttlValue != null && ttlValue.length() > 0) {
            cbTTLVal = ttlValue;
        }

        supportedTargetLocation = adMarvelXMLElement.getAttributes().get("targetLocation");
        supportedLocations = adMarvelXMLElement.getAttributes().get("supportedLocations");
        supportedCustomLocations = adMarvelXMLElement.getAttributes().get("supportedCustomLocations");
        targetCustomLocation = adMarvelXMLElement.getAttributes().get("targetCustomLocation");
        lockOrientation = adMarvelXMLElement.getAttributes().get("orientation");

        // Example: targetCustomLocation "" and targetLocation "home" resolve to "home". If both
        // are null, the check below makes it "Default".
        if (targetCustomLocation != null && targetCustomLocation.length() > 0) {
            targetLocation = targetCustomLocation;
        } else {
            targetLocation = supportedTargetLocation;
        }

        if (targetLocation == null || targetLocation.length() <= 0) {
            targetLocation = "Default";
        }

        // SDK work needs both credentials and an activity kept from an earlier initialize or
        // displayInterstitial call. The start is posted to the UI thread, so it finishes after
        // loadAd has already returned.
        if (appId != null && appId.length() > 0 && appSignature != null
                && appSignature.length() > 0) {
            if (activityReference != null) {
                final Activity activity = activityReference.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Example: appid "A", signature "S", supportedLocations "x,y" and
                            // custom "c" give "A|S|x,y,c". Without supportedLocations the result
                            // is "A|S|c".
                            StringBuilder initParams = new StringBuilder();
                            initParams.append(appId);
                            initParams.append("|");
                            initParams.append(appSignature);

                            if (supportedLocations != null) {
                                initParams.append("|");
                                initParams.append(supportedLocations);
                            }
                            if (supportedCustomLocations != null) {
                                try {
                                    // Three pieces mean a location list is already present. The
                                    // custom locations are then joined with a comma, so the third
                                    // segment stays a single list, as chacheAllSupportedLocations
                                    // expects.
                                    int pipeCount = initParams.toString().split("\\|").length;
                                    if (pipeCount == 3) {
                                        initParams.append(",");
                                        initParams.append(supportedCustomLocations);
                                    } else {
                                        initParams.append("|");
                                        initParams.append(supportedCustomLocations);
                                    }
                                } catch (Exception e) {
                                    initParams = null;
                                    e.printStackTrace();
                                }
                            }
                            // The result is ignored here. The handler may still restart the SDK
                            // and re-cache locations when the string differs from the saved one.
                            initializeHandler(initParams.toString(), activity);
                        }
                    });
                }
            } else {
                // Only logs, and only while the SDK has never been started.
                if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams)

                	{
                    Logging.log("ChartBoost : Load Ad - Activity context not found.");
                	}
            }
        }

        return ad;
    }

    @Override
    public View requestNewAd(AdMarvelAdapterListener listener, Context context,
            AdMarvelAd admarvelAd, Map<String, Object> localExtradata,
            int adContainerWidth, int adContainerHeight) {
        // Always returns null, so this adapter produces no banner view.
        return null;
    }

    @Override
    public void requestIntersitialNewAd(
            AdMarvelInterstitialAdapterListener interstitialListener, Context context,
            AdMarvelAd admarvelAd, Map<String, Object> localExtradata, int adContainerWidth,
            int adContainerHeight, String webViewGuid) {
        Logging.log("Chartboost SDK Adapter: requestIntersitialNewAd");
        // Pushes the TTL kept from the last loadAd before any availability check.
        AdMarvelUtils.updateTTlValueFromAdapter(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, context, cbTTLVal);
        this.admarvelInterstitialAdapterListener = interstitialListener;

        if (AdMarvelUtils.isLoggingEnabled()) {
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        }
        if (webViewGuid != null) {
            this.WEBVIEW_GUID = webViewGuid;
        }

        // The start path runs only for an Activity context whose ad carries both credentials set
        // by loadAd. Any other case skips straight to the availability check below.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && admarvelAd != null && admarvelAd.getAppId() != null
                    && admarvelAd.getChartboostAppSignature() != null) {
                // Starts the SDK session and enables auto-caching before the init string is
                // compared.
                Chartboost.onStart(activity);
                // initialize the chartboost ads.
                Chartboost.setAutoCacheAds(true);
                // Same string format as in loadAd, so an unchanged configuration matches the saved
                // string.
                StringBuilder initParams = new StringBuilder();
                initParams.append(admarvelAd.getAppId());
                initParams.append("|");
                initParams.append(admarvelAd.getChartboostAppSignature());

                if (supportedLocations != null) {
                    initParams.append("|");
                    initParams.append(supportedLocations);
                }

                if (supportedCustomLocations != null) {
                    try {
                        int pipeCount = initParams.toString().split("\\|").length;
                        if (pipeCount == 3) {
                            initParams.append(",");
                            initParams.append(supportedCustomLocations);
                        } else {
                            initParams.append("|");
                            initParams.append(supportedCustomLocations);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A false result means the SDK was just started or restarted with this string, so
                // no ad can be ready yet. The request fails with 205 and returns. A true result
                // continues to the availability check.
                boolean alreadyInitialized = initializeHandler(initParams.toString(), activity);
                if (!alreadyInitialized) {
                	
                	isRequestedForCacheAds = false;
                    interstitialListener.onFailedToReceiveInterstitialAd(
                            AdMarvelUtils.SDKAdNetwork.CHARTBOOST, admarvelAd.getAppId(),
                            205,
                            AdMarvelUtils.getErrorReason(205),admarvelAd);
                    Logging.log("Chartboost Adapter : onFailedToReceiveInterstitialAd");
                    return;
                }
            }
        } else {
            // Only logs, and only while the SDK has never been started.
            if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams)
            	{
                Logging.log("ChartBoost : requestIntersitialNewAd - Activity context not found.");
            	}
        }

        // The listener is reused across requests and re-bound to this request's listener, ad,
        // context and GUID. The display flag is reset so callbacks are treated as the load phase.
        if (admarvelAd != null) {
        	isRequestedForCacheAds = false;
            if (internalChartboostListener == null) {
                internalChartboostListener = new InternalChartboostListener();
            }
            internalChartboostListener.updateListener(interstitialListener, admarvelAd,
                    context, webViewGuid);
            internalChartboostListener.isDisplayInterstitialCalled = false;
            Chartboost.setDelegate(internalChartboostListener);
            // If an ad is ready, success is reported at once. Otherwise a cache call is issued and
            // the flag is set, and no listener callback is made here.
            if (admarvelAd.isRewardInterstitial()) {
                if (Chartboost.hasRewardedVideo(targetLocation)) {
                    Logging.log("onReceiveInterstitialAd:" + targetLocation);
                    interstitialListener.onReceiveInterstitialAd(admarvelAd.getSdkAdNetwork(), admarvelAd.getAppId(),admarvelAd);
                } else {
                	Logging.log("Calling cacheRewardedVideo for - :" + targetLocation);
                	Chartboost.cacheRewardedVideo(targetLocation);
                	isRequestedForCacheAds = true;
                }
            } else {
            	if (Chartboost.hasInterstitial(targetLocation)) {
                    Logging.log("onReceiveInterstitialAd:" + targetLocation);
                    interstitialListener.onReceiveInterstitialAd(admarvelAd.getSdkAdNetwork(), admarvelAd.getAppId(),admarvelAd);
                } else {
                	Logging.log("calling cacheInterstitial for - :" + targetLocation);
                	isRequestedForCacheAds = true;
                    Chartboost.cacheInterstitial(targetLocation);
                }
            }
        }
    }

    @Override
    public void cleanupView(View view) {
    }

    @Override
    public void initialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> localExtrasMap) {
        Logging.log("Chartboost SDK Adapter - initialize");
        activityReference = new WeakReference<Activity>(activity);

        try {
            String mSDKAppMap = null;
            String mServerSDKAppMap = null;
            boolean canInitilize = false;
            SharedPreferences sharedPreferences = getAdMarvelPreferences(activity);

            if (localExtrasMap != null && localExtrasMap.size() > 0) {
                if (localExtrasMap.containsKey(AdMarvelUtils.SDKAdNetwork.CHARTBOOST)) {
                    mSDKAppMap = localExtrasMap.get(AdMarvelUtils.SDKAdNetwork.CHARTBOOST);
                    // Saving it lets initializeHandler's client branch later tell whether the
                    // server string matches it.
                    updateIfDifferClientInitParams(sharedPreferences, mSDKAppMap);
                    canInitilize = canInitilizewithServerInitParams(sharedPreferences);
                    if (canInitilize) {
                        mServerSDKAppMap = sharedPreferences.getString(CB_SERVER_INIT_PARAMS, null);
                    }
                } else {
                    canInitilize = true;
                    mServerSDKAppMap = sharedPreferences.getString(CB_SERVER_INIT_PARAMS, null);
                }
            } else {
                canInitilize = true;
                mServerSDKAppMap = sharedPreferences.getString(CB_SERVER_INIT_PARAMS, null);
            }
            // In the client-string case the server string was never read and stays null.
            // chacheAllSupportedLocations therefore caches every location in the client string.
            if (activity != null) {
                if (canInitilize) {
                    initializer(mServerSDKAppMap, activity, canInitilize);
                    chacheAllSupportedLocations(mServerSDKAppMap, null);
                } else {
                    initializer(mSDKAppMap, activity, canInitilize);
                    chacheAllSupportedLocations(mServerSDKAppMap, mSDKAppMap);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the SDK stays unstarted.
            Logging.log(Log.getStackTraceString(e));
        }
    }

    /**
     * Reads locations only from strings with exactly three pipe segments, taking the third one.
     * When both lists exist it caches the server locations that differ by position from the SDK
     * list. Example: server "A|S|x,y,z" and sdk "A|S|x,q" cache y, which differs at index 1, and
     * z, which lies past the end of the SDK list. When only one list exists, all of its locations
     * are cached.
     */
    private void chacheAllSupportedLocations(String server, String sdk) {
        try {
            String[] mServerLocations = null;
            String[] mSDKLocations = null;
            if (server != null && server.split("\\|").length == 3) {
                mServerLocations = server.split("\\|")[2].split(",");
            }
            if (sdk != null && sdk.split("\\|").length == 3) {
                mSDKLocations = sdk.split("\\|")[2].split(",");
            }

            String[] onlyServerSupportedLoc = null;
            int locCount = 0;
            if (mServerLocations != null && mServerLocations.length > 0 && mSDKLocations != null
                    && mSDKLocations.length > 0) {
                if (!mServerLocations.equals(mSDKLocations)) {
                    int length = mServerLocations.length;
                    onlyServerSupportedLoc = new String[length];
                    for (int i = 0; i < length; i++) {
                        if (i >= mSDKLocations.length || !mServerLocations[i].equals(mSDKLocations[i])) {
                            onlyServerSupportedLoc[locCount] = mServerLocations[i];
                            locCount++;
                        }
                    }
                    if (locCount > 0) {
                        cbChacheAd(Arrays.copyOf(onlyServerSupportedLoc, locCount));
                    }
                }
            } else {
                if (mServerLocations != null && mServerLocations.length > 0) {
                    cbChacheAd(mServerLocations);
                } else if (mSDKLocations != null && mSDKLocations.length > 0) {
                    cbChacheAd(mSDKLocations);
                }
            }
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Each location is cached for all three ad kinds: interstitial, rewarded video and in-play.
     */
    void cbChacheAd(String[] locations) {
        for (int i = 0; i < locations.length; i++) {
            Chartboost.cacheInterstitial(locations[i]);
            Chartboost.cacheRewardedVideo(locations[i]);
            CBInPlay.cacheInPlay(locations[i]);
        }
    }

    @Override
    public void resume(Activity context, View bannerView) {
        Logging.log("ChartBoost adapter: resume");
        Chartboost.onResume(context);
    }

    @Override
    public void pause(Activity context, View bannerView) {
        Logging.log("ChartBoost adapter: pause");
        Chartboost.onPause(context);
    }

    @Override
    public String getAdnetworkSDKVersionInfo() {
        // Produces "admarvel_version: V; chartboost_sdk_version: W; date: D", where D comes from
        // getAdNetworkSDKDate.
        StringBuilder versionInfo = new StringBuilder();
        versionInfo.append("admarvel_version: ");
        versionInfo.append(Version.ADAPTER_VERSION);
        versionInfo.append("; chartboost_sdk_version: ");
        versionInfo.append(this.getAdNetworkSDKVersion());
        versionInfo.append("; date: ");
        versionInfo.append(getAdNetworkSDKDate());
        return versionInfo.toString();
    }

    private String getAdNetworkSDKDate() {
        return "2016-03-25";
    }

    @Override
    protected void forceCloseFullScreenAd(Activity activity) {

    }

    @Override
    public void registerViewForInteraction(View[] views) {
    }

    @Override
    public Object loadNativeAd(AdMarvelNativeAd admarvelNativeAd, AdMarvelXMLReader reader) {
        Logging.log("Chartboost SDK Adapter - loadNativeAd");
        try {
            AdMarvelXMLElement adMarvelXMLElement = reader.getParsedXMLData();
            String appId = adMarvelXMLElement.getAttributes().get("appid");
            if (appId != null && appId.length() > 0) {
                chartboostAppID = appId;
            } else {
                admarvelNativeAd
                        .setNativeAdErrorTypeFromAdapter("Missing SDK app id");
            }
            String appSignature = adMarvelXMLElement.getAttributes().get("appsignature");
            if (appSignature != null && appSignature.length() > 0) {
                chartboostAppSignature = appSignature;
            } else {
                admarvelNativeAd
                        .setNativeAdErrorTypeFromAdapter("Missing SDK appsignature id");
            }
            final String ttlValue = adMarvelXMLElement.getAttributes().get("avail_ttl");
            if (ttlValue != null && ttlValue.length() > 0) {
                cbTTLVal = ttlValue;
            }

            Activity activity = null;
            if (activityReference != null) {
                activity = activityReference.get();
            }
            if (activity == null) {
                try {
                    // If the native ad's context is not an Activity, the cast failure is swallowed
                    // and activity stays null.
                    activity = (Activity) admarvelNativeAd.getmContext();
                } catch (Exception e) {
                }
            }

            supportedTargetLocation = adMarvelXMLElement.getAttributes().get("targetLocation");
            supportedLocations = adMarvelXMLElement.getAttributes().get("supportedLocations");
            supportedCustomLocations = adMarvelXMLElement.getAttributes().get("supportedCustomLocations");
            targetCustomLocation = adMarvelXMLElement.getAttributes().get("targetCustomLocation");

            if (targetCustomLocation != null && targetCustomLocation.length() > 0) {
                targetLocation = targetCustomLocation;
            } else {
                targetLocation = supportedTargetLocation;
            }

            if (targetLocation == null || targetLocation.length() <= 0) {
                targetLocation = "Default";
            }

            if (appId != null && appId.length() > 0 && appSignature != null
                    && appSignature.length() > 0) {
                if (activity != null) {
                    StringBuilder initParams = new StringBuilder();
                    initParams.append(appId);
                    initParams.append("|");
                    initParams.append(appSignature);

                    if (supportedLocations != null) {
                        initParams.append("|");
                        initParams.append(supportedLocations);
                    }
                    if (supportedCustomLocations != null) {
                        try {
                            int pipeCount = initParams.toString().split("\\|").length;
                            if (pipeCount == 3) {
                                initParams.append(",");
                                initParams.append(supportedCustomLocations);
                            } else {
                                initParams.append("|");
                                initParams.append(supportedCustomLocations);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The result is ignored, and a restart here does not fail the native ad.
                    initializeHandler(initParams.toString(), activity);
                } else {
                    if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams)
                    	{
                        Logging.log("ChartBoost : LoadNativeAd - Activity context not found.");
                    	}
                }
            }
        } catch (Exception e) {
            // Errors are printed, and the native ad object is returned anyway.
            e.printStackTrace();
        }
        return admarvelNativeAd;
    }

    @Override
    public Object requestNativeAd(AdMarvelAdapterListener adMarvelAdapterListener,
            AdMarvelNativeAd admarvelNativeAd) {
        Logging.log("Chartboost Ads Adapter: requestNativeAd");
        try {
            if (admarvelNativeAd != null) {
                AdMarvelUtils.updateTTlValueFromAdapter(AdMarvelUtils.SDKAdNetwork.CHARTBOOST, admarvelNativeAd.getmContext(), cbTTLVal);

                final AdMarvelAdapterListener adapterListener = adMarvelAdapterListener;
                Context context = admarvelNativeAd.getmContext();
                final String appId = this.chartboostAppID;
                final String appSignature = this.chartboostAppSignature;
                final String location = this.targetLocation;

                // If the SDK was never started, a start is attempted on the UI thread using only
                // "appId|signature", without locations. A false result from initializeHandler
                // means it has just started, so this request fails with 205 and goes no further.
                if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams) {
                    if (context != null && context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        if (activity != null && appId != null && appSignature != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Logging.log("Chartboost Adapter : Ad is not initialized .. trying again");
                                    StringBuilder initParams = new StringBuilder().append(appId)
                                            .append("|").append(appSignature);
                                    boolean alreadyInitialized = initializeHandler(initParams.toString(), activity);
                                    if (!alreadyInitialized) {
                                        Logging.log("Chartboost Initalized with pub id - "
                                                + appId);
                                        adapterListener
                                                .onFailedToReceiveAd(
                                                        205,
                                                        AdMarvelUtils
                                                                .getErrorReason(205));
                                        Logging.log("Chartboost Adapter : onFailedToReceiveNativeAd");
                                    }
                                }
                            });
                            // Returns right after posting the start attempt. If the runnable finds
                            // the SDK already initialized, no listener callback is made for this
                            // request.
                            return null;

                        }
                    } else {
                        Logging.log("Chartboost Adapter : Initalizting Ad Failed ...either context is null or it's not an Activity context");
                    }
                }
                // If an in-play ad is ready, it is fetched and kept in cbInPlay. The listener then
                // fills the native ad from it, and success is reported only when that fill returns
                // true; otherwise the request fails with 205.
                if (CBInPlay.hasInPlay(location)) {
                    boolean updated = false;
                    if (internalChartboostListener == null) {
                        internalChartboostListener = new InternalChartboostListener();
                    }
                    cbInPlay = CBInPlay.getInPlay(location);
                    if (cbInPlay != null) {
                        updated = internalChartboostListener.updateAdMarvelNativeAd(admarvelNativeAd,
                                cbInPlay);
                    }
                    if (updated && adapterListener != null) {
                        adapterListener.onReceiveNativeAd(admarvelNativeAd);
                    } else {
                        if (adapterListener != null) {
                            adapterListener
                                    .onFailedToReceiveAd(
                                            205,
                                            AdMarvelUtils
                                                    .getErrorReason(205));
                            Logging.log("Chartboost Adapter : onNativeRequestSucceeded - Error Parsing");
                        }
                    }
                } else {
                    // Starts caching so that a later request can find an ad, and fails this one
                    // now with 205.
                    CBInPlay.cacheInPlay(location);
                    adMarvelAdapterListener.onFailedToReceiveAd(
                            205,
                            AdMarvelUtils.getErrorReason(205));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception raised along the way is reported as a 205 failure.
            adMarvelAdapterListener.onFailedToReceiveAd(205,AdMarvelUtils.getErrorReason(205));
        }
        return null;
    }

    @Override
    public void handleClick(View view) {
        // Forwards the click to the last in-play ad. It does nothing before one has been fetched.
        if (cbInPlay != null) {
            cbInPlay.click();
        }
    }

    @Override
    public void handleNotice() {

    }

    @Override
    public void handleImpression() {
        // Records an impression on the last in-play ad, if there is one.
        if (cbInPlay != null) {
            cbInPlay.show();
        }
    }

    @Override
    public void registerViewForInteraction(View view) {
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy(View bannerView) {
        Logging.log("ChartBoost adapter: stop");
        // Destroys the SDK session only while the weakly held activity is still alive.
        if (activityReference != null && activityReference.get() != null) {
            Chartboost.onDestroy(activityReference.get());
        }

    }

    @Override
    public void notifyAddedToListView(View view) {

    }

    @Override
    public String getAdNetworkSDKVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public int getAdAvailablityStatus() {
        int status;
        if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams) {
            status = 1;
        } else {
            Logging.log("ChartBoost getAdAvailablityStatus for location - " + targetLocation);
            status = 0;
            if (!Chartboost.hasInterstitial(targetLocation) && !Chartboost.hasRewardedVideo(targetLocation)) {
                status = 2;
            }
        }
        return status;
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void handleBackKeyPressed(Activity activity) {
        final Activity fullScreenActivity = activity;
        // A true result means the SDK handled the back press itself. Otherwise the full-screen
        // activity is finished and the close is reported to the last interstitial listener.
        boolean result = Chartboost.onBackPressed();
        if (!result) {
            if (fullScreenActivity != null) {
                fullScreenActivity.finish();
            }
            if (admarvelInterstitialAdapterListener != null) {
                admarvelInterstitialAdapterListener.onCloseInterstitialAd();
            }
        }

    }

    @Override
    public void handleConfigChanges(Activity activity, Configuration newConfig) {
        final Activity fullScreenActivity = activity;
        Logging.log("ChartBoost adapter: handleConfigChanges - " + newConfig.orientation);
        if (lockOrientation != null && lockOrientation.equalsIgnoreCase("Portrait")
                && fullScreenActivity != null) {
            fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (lockOrientation != null && lockOrientation.equalsIgnoreCase("Landscape")
                && fullScreenActivity != null) {
            fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void start(Activity context, View bannerView) {
        Logging.log("ChartBoost adapter: start");
        Chartboost.onStart(context);
    }

    @Override
    public void stop(Activity context, View bannerView) {
        Logging.log("ChartBoost adapter: stop");
        Chartboost.onStop(context);
    }

    @Override
    public void create(Activity context) {
        // Skips the SDK call when the context is null.
        if (null != context) {
            Chartboost.onCreate(context);
        }
    }

    @Override
    public int getAdAvailablityStatus(String mIsFullScreen, Context context) {

        int status;

        if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams) {
            status = 1;
        } else {
            Logging.log("ChartBoost getAdAvailablityStatus for location - " + targetLocation);
            status = 0;
            if ("true".equals(mIsFullScreen)) {
                if (!Chartboost.hasRewardedVideo(targetLocation)) {
                    status = 2;
                }
            } else {
                if (!Chartboost.hasInterstitial(targetLocation)) {
                    status = 2;
                }
            }
        }

        return status;
    }

    /**
     * The first two pipe segments are the app id and signature. Example: "A|S|x" starts the SDK
     * with id "A" and signature "S". A string without a pipe throws on index 1; the exception is
     * caught and the flags stay unchanged. Null or empty strings do nothing at all.
     */
    private void initializer(String appMapping, Context context, boolean canInitilize) {
        try {
            Activity activity = (Activity) context;
            if (appMapping != null) {
                if (activity != null && appMapping != null) {
                    if (appMapping.length() > 0) {
                        String[] mValues = appMapping.split("\\|");
                        String mAppId = mValues[0];
                        String mAppSignature = mValues[1];

                        if (mAppId != null && mAppSignature != null) {
                            Chartboost.startWithAppId(activity, mAppId, mAppSignature);
                            if(internalChartboostListener == null){
                                internalChartboostListener = new InternalChartboostListener();
                            }
                            // The shared listener becomes the delegate before onCreate, so
                            // callbacks during startup reach it.
                            Chartboost.setDelegate(internalChartboostListener);
                            Chartboost.onCreate(activity);
                            Chartboost.setAutoCacheAds(true);
                            Logging.log("Chartboost SDK Adapter - initialize with AppID: " + mAppId);
                        }
                        // The flags are set only after a successful split. canInitilize true marks
                        // the server string as the source, and false marks the client string.
                        if (canInitilize) {
                            isCBInitilizedWithServerInitParams = true;
                            isCBInitilizedWithClientInitParams = false;
                        } else {
                            isCBInitilizedWithServerInitParams = false;
                            isCBInitilizedWithClientInitParams = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateIfDifferClientInitParams(SharedPreferences sharedPreferences,
            String currPubId) {
        if (sharedPreferences != null) {
            String previousInitParams = sharedPreferences.getString(CB_CLIENT_INIT_PARAMS, null);
            if (previousInitParams == null || !previousInitParams.equals(currPubId)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(CB_CLIENT_INIT_PARAMS, currPubId);
                editor.commit();
            }
        }
    }

    private boolean canInitilizewithServerInitParams(SharedPreferences sdkPref) {
        // Returns true when a server string is saved, and also when no preferences are available.
        boolean result = true;
        if (sdkPref != null) {
            result = sdkPref.getString(CB_SERVER_INIT_PARAMS, null) != null;
        }
        return result;
    }

    private void storeServerInitParams(SharedPreferences sharedPreferences, String appMap) {
        // Overwrites the saved server string with commit, so the next comparison sees it at once.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CB_SERVER_INIT_PARAMS, appMap);
            editor.commit();
        }
    }

    private SharedPreferences getAdMarvelPreferences(Context context) {
        // Returns null for a null context, and every caller then skips its preference work.
        SharedPreferences adMarvelPreferences = null;
        if (context != null) {
            adMarvelPreferences = context.getSharedPreferences(ADMARVEL_PREFERENCES,
                    Context.MODE_PRIVATE);
        }
        return adMarvelPreferences;
    }

    /**
     * Returns true only when the SDK was left as it was. With no preferences it returns true and
     * does nothing. Example: with the server flag set and "A|S|x" saved, the string "A|S|x"
     * returns true. The string "A|S|x,y" restarts the SDK, saves the new string, caches y and
     * returns false.
     */
    private boolean initializeHandler(String appMap, Context context) {
        boolean result = true;
        SharedPreferences sharedPreferences = getAdMarvelPreferences(context);
        if (sharedPreferences != null) {
            if (isCBInitilizedWithServerInitParams) {
                String previousInitParams = sharedPreferences.getString(CB_SERVER_INIT_PARAMS,
                        null);
                if (previousInitParams == null || !appMap.equals(previousInitParams)) {
                    // The old string is read before it is overwritten, so the caching step diffs
                    // the new locations against the old ones. Starting the SDK comes first so that
                    // the cache calls go to a started SDK.
                    initializer(appMap, context, true);
                    storeServerInitParams(sharedPreferences, appMap);
                    chacheAllSupportedLocations(appMap, previousInitParams);
                    result = false;
                }
            } else if (isCBInitilizedWithClientInitParams) {
                // A client-started SDK is compared with the saved client string. A match only
                // promotes that string to the server key and sets the server flag, so no restart
                // happens and true is returned.
                String previousInitParams = sharedPreferences.getString(CB_CLIENT_INIT_PARAMS,
                        null);
                if (previousInitParams == null || !appMap.equals(previousInitParams)) {
                    initializer(appMap, context, true);
                    storeServerInitParams(sharedPreferences, appMap);
                    chacheAllSupportedLocations(appMap, previousInitParams);
                    isCBInitilizedWithServerInitParams = true;
                    result = false;
                } else {
                    storeServerInitParams(sharedPreferences, appMap);
                    isCBInitilizedWithServerInitParams = true;
                }
            } else if (!isCBInitilizedWithClientInitParams && !isCBInitilizedWithServerInitParams) {
                // First start: the SDK starts, the string is saved, and all of its locations are
                // cached.
                initializer(appMap, context, true);
                storeServerInitParams(sharedPreferences, appMap);
                chacheAllSupportedLocations(appMap, null);
                isCBInitilizedWithServerInitParams = true;
                result = false;
            }
        }

        return result;
    }

}
