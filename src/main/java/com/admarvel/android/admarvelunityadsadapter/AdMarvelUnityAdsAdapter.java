/*
 * Connects the AdMarvel mediation layer to the Unity Ads SDK for full-screen video only; banner
 * and native requests return null. initialize() picks an init string from the client extras map or
 * shared preferences and calls UnityAds.init. loadAd() then copies the server XML attributes into
 * fields. requestIntersitialNewAd() checks the server app id against the init state through
 * initializeHandler, registers the listener and reports whether an ad is ready.
 * displayInterstitial() reads the stored fields to pick the zone and build the show() options,
 * while the static initPending/initialized flags and the two preference keys record which init
 * string has been used.
 */
package com.admarvel.android.admarvelunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.unity3d.ads.android.UnityAds;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AdMarvelUnityAdsAdapter extends AdMarvelAdapter {

    /**
     * Name of the private SharedPreferences file that holds both init strings; it is public.
     */
    public static final String PREFERENCES_NAME = "admarvel_preferences";
    /**
     * Last init string passed in through initialize()'s localExtrasMap; initializeHandler compares
     * the server app id against it to decide whether a re-init is needed.
     */
    private static final String CLIENT_INIT_PARAMS_KEY = "uads_client_init_params";
    /**
     * Last app id stored from a requestIntersitialNewAd call; once any value is stored,
     * initialize() uses it in place of the client string.
     */
    private static final String SERVER_INIT_PARAMS_KEY = "uads_server_init_params";
    /**
     * Static, so every adapter instance shares them, as it shares the static UnityAds calls:
     * initPending means init ran with client params only, initialized means init ran or was
     * confirmed with server params, and both false means no init yet.
     */
    private static boolean initPending = false;
    private static boolean initialized = false;
    /**
     * A weak reference does not keep the Activity alive; loadAd skips the UnityAds update when the
     * Activity has been collected.
     */
    private WeakReference activityReference;
    /**
     * One listener per adapter, created lazily in initializer or requestIntersitialNewAd and
     * pointed at each new request through updateListener.
     */
    private InternalUnityAdsInterstitialListener interstitialListener;
    /**
     * zoneId and rewardItemKey are copied raw from the server XML in loadAd and URL-decoded only
     * at display time; when zoneId is null or empty, setZone is not called.
     */
    private String zoneId = null;
    private String rewardItemKey = null;
    private String gamerSid;
    /**
     * Set through setUserId, which ignores null or empty ids, so an earlier id survives.
     */
    private String userId;

    /**
     * Optional show() options filled by loadAd; each one enters the params map only when
     * non-empty.
     */
    private String rewardItemName;
    private String rewardItemPicture;
    private String muteVideoSounds;

    private String noOfferScreen;
    private String openAnimated;
    private String useDeviceOrientationForVideo;

    private String webViewGuid;
    /**
     * Only a non-empty avail_ttl replaces this, so an older value persists across loads; it is
     * passed to updateTTlValueFromAdapter on each interstitial request.
     */
    private String availTtl;

    /**
     * Returns false without touching the zone or options when UnityAds reports it cannot show;
     * otherwise it applies the zone, builds the options map and returns the result of
     * UnityAds.show.
     */
    @Override
    public boolean displayInterstitial(Activity activity,
                                                boolean isReward) {

        boolean showUnityAd = false;


        if(UnityAds.canShow() && UnityAds.canShowAds()) {

            // Select the zone, with the reward item when one is given
            if(zoneId != null && zoneId.length() > 0 && rewardItemKey != null && rewardItemKey.length() > 0) {
                try {
                    // With both values set, the two-argument setZone is used; if decoding throws,
                    // the zone stays unset and the show still goes ahead.
                    UnityAds.setZone(URLDecoder.decode(zoneId, "UTF-8"), URLDecoder.decode(rewardItemKey, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if(zoneId != null && zoneId.length() > 0) {
                try {
                    UnityAds.setZone(URLDecoder.decode(zoneId, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Every value put here is a decoded String, not a boolean, so "true" reaches
            // UnityAds.show as text.
            Map<String, Object> params = new HashMap<String, Object>();


            // The caller's userId is used as "sid" only when isReward is true. Otherwise the
            // server-supplied gamer sid is used, if any.
            if(userId != null && userId.length() > 0 && isReward) {
                try {
                    // Example: userId "a%20b" with isReward true gives sid "a b"; with isReward
                    // false and no gamer sid, no sid entry is added.
                    params.put("sid", URLDecoder.decode(userId, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if(gamerSid != null && gamerSid.length() > 0) {
                try {
                    params.put("sid", URLDecoder.decode(gamerSid, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if(muteVideoSounds != null && muteVideoSounds.length() > 0) {
                try {
                    params.put("muteVideoSounds", URLDecoder.decode(muteVideoSounds, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if(noOfferScreen != null && noOfferScreen.length() > 0) {
                try {
                    params.put("noOfferScreen", URLDecoder.decode(noOfferScreen, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if(openAnimated != null && openAnimated.length() > 0) {
                try {
                    params.put("openAnimated", URLDecoder.decode(openAnimated, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if(useDeviceOrientationForVideo != null && useDeviceOrientationForVideo.length() > 0) {
                try {
                    params.put("useDeviceOrientationForVideo", URLDecoder.decode(useDeviceOrientationForVideo, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // name and picture come from the rewarditemnamekey and rewarditempicurekey XML
            // attributes.
            if(rewardItemName != null && rewardItemName.length() > 0) {
                try {
                    params.put("name", URLDecoder.decode(rewardItemName, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if(rewardItemPicture != null && rewardItemPicture.length() > 0) {
                try {
                    params.put("picture", URLDecoder.decode(rewardItemPicture, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The params map is passed whenever it holds an entry, for example only "sid";
            // an empty map falls through to the plain show().
            if(params != null && params.size() > 0) {
                showUnityAd = UnityAds.show(params);
            } else {
                showUnityAd = UnityAds.show();
            }
        }

        // false when canShow or canShowAds failed, or when show itself returned false.
        return showUnityAd;

    }

    /**
     * A missing appid marks the ad as an error with code 306, but the other attributes are still
     * copied, so the display options follow the latest response either way; the same settings
     * object is returned.
     */
    @Override
    public AdMarvelAd loadAd(AdMarvelAd settings, AdMarvelXMLReader adVistarXMLReader) {

        Logging.log("UnityAds SDK Adapter - loadAd");
        AdMarvelXMLElement xmlElement = adVistarXMLReader.getParsedXMLData();
        String appId = xmlElement.getAttributes().get("appid");


        if(appId != null && appId.length() > 0){
            settings.setAppId(appId);
            Activity activity = null;

            // The Activity comes from the reference set in initialize or requestIntersitialNewAd;
            // without one of those calls first, no update runnable is posted.
            if(activityReference != null)
                activity = (Activity) activityReference.get();

            if(activity != null) {
                // UI thread call is needed for Unityads  update.
                activity.runOnUiThread(new UnityAdsUpdateRunnable(this, appId , activity));
            } else {
                // Logs only when init has never run; once init has happened, a missing Activity
                // passes silently.
                if(!initPending && !initialized) {
                    Logging.log("UnityAds : Load Ad - Activity context not found.");
                }
            }

        } else {
            settings.setAdType(AdMarvelAd.AdType.ERROR);
            settings.setErrorCode(306);
            settings.setErrorReason("Missing SDK publisher id");
        }

        String availTtl = xmlElement.getAttributes().get("avail_ttl");
        if (availTtl != null && availTtl.length() > 0) {
            this.availTtl = availTtl;
        }

        // Unlike availTtl, these fields are overwritten every time, so an attribute missing from
        // this response resets the earlier value to null.
        zoneId = xmlElement.getAttributes().get("zoneid");

        rewardItemKey = xmlElement.getAttributes().get("rewarditemkey");

        gamerSid = xmlElement.getAttributes().get("gamersidkey");

        muteVideoSounds = xmlElement.getAttributes().get("mutevideosounds");

        noOfferScreen = xmlElement.getAttributes().get("noofferscreenkey");

        openAnimated = xmlElement.getAttributes().get("openanimatedkey");

        useDeviceOrientationForVideo = xmlElement.getAttributes().get("videousesdeviceorientation");

        rewardItemName = xmlElement.getAttributes().get("rewarditemnamekey");

        rewardItemPicture = xmlElement.getAttributes().get("rewarditempicurekey");

        // Only the text "true" in any letter case turns test on; an absent or other value sets it
        // to false.
        String isTest = xmlElement.getAttributes().get("test");
        if (isTest != null && isTest.equalsIgnoreCase("true")) {
            settings.setTest(true);
        } else {
            settings.setTest(false);
        }

        return settings;
    }

    /**
     * Banner ads are not served by this adapter; null is always returned.
     */
    @Override
    public View requestNewAd(AdMarvelAdapterListener adVistarAdapterListener,
                             Context context, AdMarvelAd adVistarAd, Map targetParams,
                             int adWidth, int adHeight) {
        return null;
    }

    /**
     * Order matters: the TTL and debug/test modes are set first, then initializeHandler checks the
     * app id against the init state, and only when no fresh init was needed does it register the
     * listener and report received or failed. A request that triggers init reports failure and
     * returns, so readiness is checked only on a later request.
     */
    @Override
    public void requestIntersitialNewAd(
            AdMarvelInterstitialAdapterListener adMarvelInterstitialListener,
            Context context, AdMarvelAd adAdVistar, Map targetParams,
            int adWidth, int adHeight, String webViewGuid) {

        Logging.log("UnityAds SDK Adapter: requestIntersitialNewAd");

        AdMarvelUtils.updateTTlValueFromAdapter(AdMarvelUtils.SDKAdNetwork.UNITYADS, context, availTtl);

        if (AdMarvelUtils.isLoggingEnabled())
            UnityAds.setDebugMode(true);

        // Test mode is only ever switched on here; no shown code turns it off.
        if (adAdVistar != null && adAdVistar.isTest())
            UnityAds.setTestMode(true);

        if(webViewGuid != null) {
            this.webViewGuid = webViewGuid;
        }

        // A non-Activity or null context is accepted only when init already ran or is pending; the
        // flow then goes on to the readiness check without re-init.
        if (context != null && context instanceof Activity) {

            Activity activity = (Activity) context;

            // If the ad or its app id is missing, initializeHandler is skipped and the readiness
            // check below still runs.
            if (activity != null && adAdVistar != null && adAdVistar.getAppId() != null) {

                activityReference = new WeakReference(activity);

                boolean initStatus = initializeHandler(adAdVistar.getAppId(), context);

                // false means initializer has just run with this app id.
                if(!initStatus) {
                    adMarvelInterstitialListener.onFailedToReceiveInterstitialAd(
                            AdMarvelUtils.SDKAdNetwork.UNITYADS,
                            adAdVistar.getAppId(),
                            205, AdMarvelUtils
                            .getErrorReason(205), adAdVistar);
                    Logging.log("UnityAds Adapter : onFailedToReceiveInterstitialAd");
                    return;
                }
            }
        } else if(!initPending && !initialized) {
            Logging.log("UnityAds : requestIntersitialNewAd - Activity context not found.");
            adMarvelInterstitialListener.onFailedToReceiveInterstitialAd(
                    AdMarvelUtils.SDKAdNetwork.UNITYADS,
                    adAdVistar.getAppId(),
                    205, AdMarvelUtils
                    .getErrorReason(205), adAdVistar);
            Logging.log("UnityAds Adapter : onFailedToReceiveInterstitialAd");
            return;
        }

        if (adAdVistar != null) {
            // The same listener object is reused; updateListener points its weak references at
            // this request's listener, ad and context.
            if (interstitialListener == null) {
                interstitialListener = new InternalUnityAdsInterstitialListener();
            }

            interstitialListener.updateListener(adMarvelInterstitialListener, adAdVistar, context);
            // setListener is called on each request so that UnityAds callbacks reach the current
            // listener.
            UnityAds.setListener(interstitialListener);

            // Readiness is checked at once: when both calls are true, handleOnReceived reports the
            // ad as received; otherwise failure goes straight to the caller's listener.
            if(UnityAds.canShow() && UnityAds.canShowAds()){
                interstitialListener.handleOnReceived();
            } else {
                adMarvelInterstitialListener.onFailedToReceiveInterstitialAd(
                        AdMarvelUtils.SDKAdNetwork.UNITYADS,
                        adAdVistar.getAppId(),
                        205, AdMarvelUtils
                        .getErrorReason(205), adAdVistar);
                Logging.log("UnityAds Adapter : Ad is not ready");
            }
        }


    }

    @Override
    public void cleanupView(View view) {}

    /**
     * Example: extras give "A" and preferences hold server "B": "A" is saved as the client string,
     * but init uses "B" and sets initialized. With no server value stored, "A" is used and only
     * initPending is set. With no UNITYADS entry in extras, the stored server value is used; on
     * first run that is null, so no init happens.
     */
    @Override
    public void initialize(Activity activity, Map localExtrasMap) {
        Logging.log("UnityAds SDK Adapter - init");

        String initParams = null;
        // Server params are preferred. Client params from localExtrasMap are used only until the
        // server has supplied a value at least once.
        boolean initWithServerParams = true;
        // Stored before init so that loadAd can later post to this Activity.
        activityReference = new WeakReference(activity);

        try {
            SharedPreferences prefs = getAdMarvelPreferences(activity);

            if(localExtrasMap != null && localExtrasMap.containsKey(AdMarvelUtils.SDKAdNetwork.UNITYADS)) {
                initParams = (String) localExtrasMap.get(AdMarvelUtils.SDKAdNetwork.UNITYADS);
                // Saved even when server params win, so that initializeHandler can later compare
                // the server app id with it.
                updateIfDifferClientInitParams(prefs, initParams);

                if(canInitilizewithServerInitParams(prefs)) {
                    initParams = prefs.getString(SERVER_INIT_PARAMS_KEY, null);
                } else {
                    initWithServerParams = false;
                }
            } else {
                initParams = prefs.getString(SERVER_INIT_PARAMS_KEY, null);
            }


            initializer(initParams, activity, initWithServerParams);
        } catch (Exception e) {
            // Any exception, such as a non-String extras value failing the cast, is logged and
            // init is skipped.
            Logging.log(Log.getStackTraceString(e));
        }
    }

    @Override
    public void create(Activity activity) {}

    /**
     * Points the SDK at the resumed Activity; a null activity is ignored.
     */
    @Override
    public void resume(Activity activity, View adView) {

        if(activity != null)
            UnityAds.changeActivity(activity);
    }

    @Override
    public void pause(Activity activity, View adView) {}

    @Override
    public String getAdapterVersion() {
        return AdapterVersion.VERSION;
    }

    @Override
    public String getAdnetworkSDKVersionInfo() {
        // Joins the adapter version, the SDK version and the fixed string from
        // getAdNetworkSDKDate.
        return "admarvel_version: "+AdapterVersion.VERSION  + "; unityads_sdk_version: "+ getAdNetworkSDKVersion() + "; date: " + getAdNetworkSDKDate();
    }

    @Override
    public int getAdAvailablityStatus() {

        // Gives 1 before any init; otherwise gives 0 or 2 depending on whether UnityAds can show
        // right now.
        return (initPending || initialized) ? ((UnityAds.canShow() && UnityAds.canShowAds()) ? 0 : 2 ) : 1;
    }

    @Override
    protected void forceCloseFullScreenAd(Activity activity) {
    }

    @Override
    public void registerViewForInteraction(View view) {}

    @Override
    public void unregisterView() {}

    @Override
    public void destroy(View unifiedFullScreenAdapterView) {}

    @Override
    public void notifyAddedToListView(View unifiedFullScreenAdapterView) {
    }

    @Override
    public void registerViewForInteraction(View[] views) {
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public Object requestNativeAd(AdMarvelAdapterListener adMarvelAdapterListener, AdMarvelNativeAd ad) {
        return null;
    }

    @Override
    public Object loadNativeAd(AdMarvelNativeAd ad, AdMarvelXMLReader xmlReader) {
        return null;
    }

    @Override
    public void handleImpression() {

    }

    @Override
    public void handleNotice() {

    }

    @Override
    public String getAdNetworkSDKVersion() {
        return UnityAds.getSDKVersion();
    }

    private String getAdNetworkSDKDate() {
        return "2016-01-05";
    }

    /**
     * This per-setting overload does no check and always returns 0.
     */
    @Override
    public int getAdAvailablityStatus(String settingId, Context applicationContext) {
        return 0;
    }

    @Override
    public void setUserId(String userId) {

        // Null or empty ids are ignored, so any earlier id is kept.
        if(userId != null && userId.length() > 0){
            this.userId = userId;
        }
    }

    @Override
    public void start(Activity activity, View adView) {}

    @Override
    public void stop(Activity activity, View adView) {}

    @Override
    public void handleBackKeyPressed(Activity activity) {}

    @Override
    public void handleConfigChanges(Activity activity, Configuration newConfig) {}

    private SharedPreferences getAdMarvelPreferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(AdMarvelUnityAdsAdapter.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Calls UnityAds.init and changeActivity only for a non-empty init string; null or empty
     * leaves both flags as they were. A context that is not an Activity makes the cast throw,
     * which is caught, and nothing is initialized. A client-param init sets initPending, a
     * server-param init sets initialized, and each clears the other.
     */
    private void initializer(String initParams, Context context, boolean initWithServerParams) {

        try {

            Activity activity = (Activity) context;

            if (initParams != null && activity != null && initParams != null && initParams.length() > 0) {

                if(interstitialListener == null){
                    interstitialListener = new InternalUnityAdsInterstitialListener();
                }
                UnityAds.init(activity, initParams, interstitialListener);
                UnityAds.changeActivity(activity);

                Logging.log("UnityAds SDK Adapter - initialize with AppID: "+ initParams);

                if(initWithServerParams) {
                    initialized = true;
                    initPending = false;
                } else {
                    initialized = false;
                    initPending = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only when the stored value is absent or different; commit writes synchronously before
     * returning.
     */
    private void updateIfDifferClientInitParams(SharedPreferences prefs, String clientIntitParams) {
        String storedClientInitParams = prefs.getString(CLIENT_INIT_PARAMS_KEY, null);
        if(storedClientInitParams == null || !storedClientInitParams.equals(clientIntitParams)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CLIENT_INIT_PARAMS_KEY, clientIntitParams);
            editor.commit();
        }
    }

    /**
     * True once any server value has been stored, even an empty string.
     */
    private boolean canInitilizewithServerInitParams(SharedPreferences prefs) {
        String storedServerInitParams = prefs.getString(SERVER_INIT_PARAMS_KEY, null);
        return (storedServerInitParams != null) ?  true : false;
    }

    private void storeServerInitParams(SharedPreferences prefs, String serverInitParams) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SERVER_INIT_PARAMS_KEY, serverInitParams);
        editor.commit();
    }

    /**
     * Returns true when the SDK already runs with this app id, so an ad can be checked now, and
     * false when it has just initialized. Cases: initialized with an equal stored id does nothing
     * and returns true; initialized but different stores the id, re-inits and returns false;
     * pending with an equal client id stores it and returns true; pending but different, or no
     * init yet, stores the id, inits and returns false.
     */
    final boolean initializeHandler(String initParams, Context context) {

        boolean adLoadStatus = true;
        SharedPreferences prefs = getAdMarvelPreferences(context);

        if(initialized) {

            String storedServerInitParams = prefs.getString(SERVER_INIT_PARAMS_KEY, null);

            if (storedServerInitParams == null || !initParams.equals(storedServerInitParams)) {
                storeServerInitParams(prefs, initParams);
                initializer(initParams, context, true);
                adLoadStatus = false;
            }

        } else if(initPending) {

            String storedClientInitParams = prefs.getString(CLIENT_INIT_PARAMS_KEY, null);

            if (storedClientInitParams != null && initParams.equals(storedClientInitParams)) {
                storeServerInitParams(prefs, initParams);
                // initializer is not called again because UnityAds was already started with this
                // same string; only the flag is promoted.
                initialized = true;
            } else {
                storeServerInitParams(prefs, initParams);
                initializer(initParams, context, true);
                initialized = true;
                adLoadStatus = false;
            }
        } else if(!initPending && !initialized) {
            storeServerInitParams(prefs, initParams);
            initializer(initParams, context, true);
            initialized = true;
            adLoadStatus = false;
        }

        return adLoadStatus;
    }
}
