/*
 * Connects the AdMarvel mediation layer to the InMobi SDK. It reads InMobi settings from a
 * mediation response, starts the SDK with an account id, and builds banner, interstitial and
 * native ad requests. Calls are expected in this order: initialize, then loadAd or loadNativeAd,
 * which copy the placement id, account id, size and mediation tag into fields, then one of the
 * request methods, which read those fields. The account id the SDK was started with is tracked in
 * two static flags and in the admarvel_preferences store. That store keeps a client-supplied id
 * and a server-supplied id apart, and a stored server id is preferred. Targeting values from the
 * mediation parameters are turned into static InMobiSdk setters before each request, and failed
 * requests are reported to the AdMarvel listener with error 205.
 */
package com.admarvel.android.admarvelinmobiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.AdMarvelXMLElement;
import com.admarvel.android.ads.internal.AdMarvelXMLReader;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapter;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-instance request state (placement id, account id, mediation tag, live ad objects) is filled
 * by the load methods and used by the request methods. SDK initialization state is static, so
 * every instance in the process shares it.
 */
public class AdMarvelInmobiAdapter extends AdMarvelAdapter {
    /**
     * Preference keys. The server key holds the account id last confirmed by an ad response
     * through initializeHandler, and the client key holds the id the app passed to initialize.
     * Both keys live in the private preference file named below.
     */
    private static final String INMOBI_SERVER_INIT_PARAMS = "inmobi_server_init_params";
    private static final String INMOBI_CLIENT_INIT_PARAMS = "inmobi_client_init_params";
    private static final String ADMARVEL_PREFERENCES = "admarvel_preferences";
    /**
     * These flags are static, so all adapter instances share them. initializer keeps them mutually
     * exclusive, recording whether the last successful InMobiSdk.init used a client id or a server
     * id. Both false means this class has not initialized the SDK in the current process.
     */
    private static boolean isInMobiInitilizedWithClientInitParams = false;
    private static boolean isInMobiInitilizedWithServerInitParams = false;
    /**
     * Parsed from the placementid attribute by loadAd or loadNativeAd and read by every request
     * method. It stays 0 until a parse succeeds, and it keeps the previous value when a later
     * parse fails.
     */
    private long placement_id;
    private InMobiInterstitial interstitialAd;
    private InternalInmobiInterstitialListener internalInmobiInterstitialListener;
    /**
     * Account id from the accountid attribute of the last ad response. The request methods check
     * it against the initialized id through initializeHandler. A null value skips that check for
     * banners and interstitials but makes native requests fail.
     */
    private String inMobiAccountID;
    /**
     * Mediation tag from the response. When non-empty, each request sends it as the tp extra
     * together with the AdMarvel SDK version as tp-ver. It is not cleared when a later response
     * lacks the attribute.
     */
    private String mediationParam;
    /**
     * Activity from initialize or from the latest banner or interstitial request, held weakly.
     * loadAd needs it to post initialization to the UI thread.
     */
    private WeakReference activityReference;
    /**
     * Latest native ad created by requestNativeAd, held weakly. pause, resume, handleClick and
     * registerViewForInteraction do nothing once it is null or has been collected.
     */
    private WeakReference inMobiNativeWeakReference = null;
    /**
     * Set from the interstitial request's webview guid when one is given; a null guid leaves the
     * previous value in place.
     */
    String WEBVIEW_GUID;

    /**
     * Chooses the account id to start the SDK with. If mapParams has an InMobi entry, a non-empty
     * id is saved as the client id, but a stored server id is used instead when one exists.
     * Without the entry, only the stored server id is used. Example: the app passes X and
     * preferences hold server id Y; X is saved as the client id and the SDK starts with Y, flagged
     * as server-supplied. Any exception is logged and swallowed.
     */
    @Override
    public void initialize(Activity activity, Map mapParams) {
        Logging.log("InMobi Adapter - initialize");
        // Stored first, so loadAd can reach this activity even when initialization below is
        // skipped.
        activityReference = new WeakReference(activity);

        try {
            String accountId = null;
            boolean isServerRequestedId = false;
            SharedPreferences preferences = getAdMarvelPreferences(activity);
            if(mapParams != null && mapParams.containsKey(AdMarvelUtils.SDKAdNetwork.INMOBI)) {
                accountId = (String)mapParams.get(AdMarvelUtils.SDKAdNetwork.INMOBI);
                if(accountId != null && accountId.length() > 0) {
                    updateIfDifferClientInitParams(preferences, accountId);
                    if(canInitilizewithServerInitParams(preferences)) {
                        accountId = preferences.getString(INMOBI_SERVER_INIT_PARAMS, null);
                        isServerRequestedId = true;
                    }
                }
            } else {
                accountId = preferences.getString(INMOBI_SERVER_INIT_PARAMS, null);
                isServerRequestedId = true;
            }

            // No initialization happens when no id was found, for example on a first launch with
            // no map entry and no stored server id. Starting the SDK is then left to
            // initializeHandler once an ad response supplies an account id.
            if(activity != null && accountId != null) {
                initializer(accountId, activity, isServerRequestedId);
            }
        } catch (Exception e) {
            Logging.log(Log.getStackTraceString(e));
        }

    }

    /**
     * Returns false only when preferences exist and hold no server id, so a client id is used only
     * until some ad response has stored a server id.
     */
    private boolean canInitilizewithServerInitParams(SharedPreferences preferences) {
        boolean canInitialize = true;
        if(preferences != null) {
            String serverInitAppId = preferences.getString(INMOBI_SERVER_INIT_PARAMS, null);
            if(serverInitAppId == null) {
                canInitialize =  false;
            }
        }
        return canInitialize;
    }

    /**
     * Returns the private admarvel_preferences store, or null for a null context. Callers treat a
     * null store as nothing to read or write.
     */
    private SharedPreferences getAdMarvelPreferences(
            Context context) {
        return context != null ? context.getSharedPreferences(ADMARVEL_PREFERENCES, Context.MODE_PRIVATE) : null;
    }

    /**
     * Writes the client id only when it is absent or different, so an initialize with the same id
     * causes no disk write.
     */
    private void updateIfDifferClientInitParams(SharedPreferences preferences, String initParams) {
        if(preferences != null) {
            String clientInitParams = preferences.getString(INMOBI_CLIENT_INIT_PARAMS, null);
            if(clientInitParams == null || !clientInitParams.equals(initParams)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(INMOBI_CLIENT_INIT_PARAMS, initParams);
                editor.commit();
            }
        }

    }

    /**
     * Overwrites the stored server id unconditionally. commit writes synchronously, so the value
     * is stored before initializer runs.
     */
    private void storeServerInitParams(SharedPreferences preferences,
                                       String initParams) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(INMOBI_SERVER_INIT_PARAMS, initParams);
            editor.commit();
        }
    }

    // Returns false when the SDK had to be (re)initialized with the given account id.
    final boolean initializeHandler(String accountId, Context activity) {
        // Compares accountId with the id the SDK was started with. If the SDK was started with a
        // server id equal to accountId, it returns true with no change. If it was started with a
        // matching client id, it returns true and promotes that id to server id without calling
        // init again. On any mismatch, or when nothing was initialized yet, it stores the id,
        // calls init and returns false. Each request method treats false as a failed request, so
        // the first request after an account switch fails and the next one with the same id
        // proceeds. Without a preference store it returns true.
        Logging.log("InMobi Adapter - initializeHandler");
        boolean alreadyInitialized = true;
        SharedPreferences preferences = getAdMarvelPreferences(activity);
        if(preferences != null) {
            if(isInMobiInitilizedWithServerInitParams) {
                String serverInitAppId = preferences.getString(INMOBI_SERVER_INIT_PARAMS, null);
                if(serverInitAppId != null && accountId.equals(serverInitAppId))  {
                    alreadyInitialized = true;
                } else {
                    alreadyInitialized = false;
                    storeServerInitParams(preferences, accountId);
                    initializer(accountId, activity, true);
                }
            } else if(isInMobiInitilizedWithClientInitParams) {
                String clientInitAppId = preferences.getString(INMOBI_CLIENT_INIT_PARAMS, null);
                if(clientInitAppId != null && accountId.equals(clientInitAppId)) {
                    alreadyInitialized = true;
                    storeServerInitParams(preferences, accountId);
                    isInMobiInitilizedWithServerInitParams = true;
                } else {
                    alreadyInitialized = false;
                    storeServerInitParams(preferences, accountId);
                    initializer(accountId, activity, true);
                    isInMobiInitilizedWithServerInitParams = true;
                }
            } else if(!isInMobiInitilizedWithClientInitParams && !isInMobiInitilizedWithServerInitParams) {
                alreadyInitialized = false;
                storeServerInitParams(preferences, accountId);
                initializer(accountId, activity, true);
                isInMobiInitilizedWithServerInitParams = true;
            }
        }

        return alreadyInitialized;
    }

    /**
     * Calls InMobiSdk.init and records which source the id came from. The context must be an
     * Activity; any other context makes the cast throw, which is caught, leaving the SDK and both
     * flags unchanged. An empty id is skipped without touching the flags.
     */
    private void initializer(String accountId, Context activity, boolean isAccountIdFromServer) {
        try {
            Logging.log("InMobi Adapter - initializer");
            Activity contextActivity = (Activity)activity;
            if(accountId != null && contextActivity != null) {
                if(accountId != null && accountId.length() > 0) {
                    InMobiSdk.init(contextActivity, accountId);
                    Logging.log("Inmobi SDK Adapter - initialize with AppID: " + accountId);
                    // Flags change only after init returns, so a throwing init leaves the earlier
                    // state in place.
                    if(isAccountIdFromServer) {
                        isInMobiInitilizedWithServerInitParams = true;
                        isInMobiInitilizedWithClientInitParams = false;
                    } else {
                        isInMobiInitilizedWithServerInitParams = false;
                        isInMobiInitilizedWithClientInitParams = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle callbacks start, stop, destroy, cleanupView and create do nothing here. Among
     * the lifecycle methods only pause and resume act, and only on a native ad.
     */
    @Override
    public void start(Activity activity, View adView) {

    }

    @Override
    public void stop(Activity activity, View adView) {

    }

    @Override
    public void destroy(View adView) {

    }

    /**
     * Forwards pause to the live native ad; banners and interstitials are not paused here.
     */
    @Override
    public void pause(Activity activity, View adView) {
        if (inMobiNativeWeakReference != null && inMobiNativeWeakReference.get() != null) {
            Logging.log("InMobi Adapter - pause");
            try {
                InMobiNative nativeAd = (InMobiNative) inMobiNativeWeakReference.get();
                nativeAd.pause();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of pause: resumes the native ad while it is still reachable through the weak
     * reference.
     */
    @Override
    public void resume(Activity activity, View adView) {
        if (inMobiNativeWeakReference != null && inMobiNativeWeakReference.get() != null) {
            Logging.log("InMobi Adapter - resume");
            try {
                InMobiNative nativeAd = (InMobiNative) inMobiNativeWeakReference.get();
                nativeAd.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cleanupView(View adView) {

    }

    @Override
    public void create(Activity activity) {

    }

    /**
     * Both availability overloads return 0 regardless of any loaded ad.
     */
    @Override
    public int getAdAvailablityStatus() {
        return 0;
    }

    @Override
    public int getAdAvailablityStatus(String appId, Context mContext) {
        return 0;
    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void notifyAddedToListView(View adView) {

    }

    /**
     * Joins the adapter version, the InMobi SDK version reported at runtime and the fixed string
     * from getAdNetworkSDKDate into one semicolon-separated line.
     */
    @Override
    public String getAdnetworkSDKVersionInfo() {
        return "admarvel_version: " + AdapterVersion.VERSION + "; inmobi_sdk_version: " + getAdNetworkSDKVersion() + "; date: " + getAdNetworkSDKDate();
    }


    @Override
    public String getAdNetworkSDKVersion() {
        return InMobiSdk.getVersion();
    }

    /**
     * A constant string, not read from the linked SDK.
     */
    private String getAdNetworkSDKDate() {
        return "2016-05-16";
    }

    @Override
    public String getAdapterVersion() {
        return AdapterVersion.VERSION;
    }

    /**
     * Shows the interstitial only once InMobi reports it ready; mustBeVisible and the activity are
     * not used. A false result tells the caller nothing was shown, for example when display is
     * called before loading finished or with no interstitial requested.
     */
    @Override
    public boolean displayInterstitial(Activity activity, boolean mustBeVisible) {
        Logging.log("Inmobi SDK Adapter - displayInterstitial");
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected void forceCloseFullScreenAd(Activity activity) {

    }

    /**
     * Copies the InMobi attributes of a mediation response into the ad and into adapter fields for
     * the request methods. Validation does not stop at the first problem: each missing or bad
     * attribute sets the ad to ERROR with code 306, and a later error overwrites an earlier
     * reason. For example, a response with placementid abc and no accountid ends with the reason
     * Missing InMobi Account ID.
     */
    @Override
    public AdMarvelAd loadAd(AdMarvelAd ad, AdMarvelXMLReader xmlReader) {
        Logging.log("Inmobi SDK Adapter - loadAd");
        AdMarvelXMLElement data = xmlReader.getParsedXMLData();
        String id = data.getAttributes().get("placementid");
        if (id != null && id.length() > 0) {
            try {
                // These two setters run before parsing. An unparsable id therefore still leaves
                // the ad marked visible with that pub id, while its type becomes ERROR below.
                ad.setMustBeVisible(true);
                ad.setPubId(id);
                // On a parse failure, placement_id keeps the value from the previous response.
                placement_id = Long.parseLong(id);
            } catch (Exception e) {
                ad.setAdType(AdMarvelAd.AdType.ERROR);
                ad.setErrorCode(306);
                ad.setErrorReason("Invalid SDK placement_id");
            }

        } else {
            ad.setAdType(AdMarvelAd.AdType.ERROR);
            ad.setErrorCode(306);
            ad.setErrorReason("Missing SDK placement_id");
        }

        String accountID = data.getAttributes().get("accountid");
        if (accountID != null && accountID.length() > 0) {
            inMobiAccountID = accountID;
            final Activity activity;
            if(activityReference != null){
                activity = (Activity) activityReference.get();
            } else {
                activity = null;
            }

            // Initialization is posted to the UI thread and runs later, and its result is ignored
            // here. If the posted call has already run for this id when the request arrives, the
            // request's own initializeHandler call returns true instead of failing.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initializeHandler(accountID, activity);
                    }
                });
            }else if(!isInMobiInitilizedWithClientInitParams && !isInMobiInitilizedWithServerInitParams){
                Logging.log("Inmobi : Load Ad - Activity context not found.");
            }

        } else {
            ad.setAdType(AdMarvelAd.AdType.ERROR);
            ad.setErrorCode(306);
            ad.setErrorReason("Missing InMobi Account ID");
        }


        // requestNewAd later matches this size string against the supported banner sizes.
        String imAdFormat = data.getAttributes().get("adsize");
        if (imAdFormat != null && imAdFormat.length() > 0) {
            ad.setAdFormat(imAdFormat);
        }

        String imMediation = data.getAttributes().get("mediation");
        if(imMediation != null && imMediation.length() > 0){
            mediationParam = imMediation;
        }

        return ad;
    }

    /**
     * Native counterpart of loadAd; errors go through setNativeAdErrorTypeFromAdapter instead of
     * ERROR codes. The whole body is one try block, so an unparsable placementid jumps straight to
     * the catch and that response's accountid and mediation attributes are never read. A missing
     * accountid is not flagged here; requestNativeAd fails later if no id was ever set.
     */
    @Override
    public Object loadNativeAd(AdMarvelNativeAd ad, AdMarvelXMLReader xmlReader) {
        Logging.log("Inmobi SDK Adapter - loadNativeAd");
        try {
            AdMarvelXMLElement data = xmlReader.getParsedXMLData();
            String id = data.getAttributes().get("placementid");
            if (id != null && id.length() > 0) {
                placement_id = Long.parseLong(id);
            } else {
                ad.setNativeAdErrorTypeFromAdapter("Missing SDK palcement id");
            }

            String accountID = data.getAttributes().get("accountid");
            if (accountID != null && accountID.length() > 0) {
                inMobiAccountID = accountID;
            }

            String imMediation = data.getAttributes().get("mediation");
            if(imMediation != null && imMediation.length() > 0){
                mediationParam = imMediation;
            }
        } catch (Exception e) {
            ad.setNativeAdErrorTypeFromAdapter("Invalid SDK palcement id");
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * Reports a native click to InMobi with a null argument through
     * reportAdClickAndOpenLandingPage. Any exception is swallowed without logging.
     */
    @Override
    public void handleClick(View adView) {
        try {
            if (inMobiNativeWeakReference != null && inMobiNativeWeakReference.get() != null) {
                InMobiNative nativeAd = (InMobiNative) inMobiNativeWeakReference.get();
                nativeAd.reportAdClickAndOpenLandingPage(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the given view to the live native ad through InMobiNative.bind. The array overload,
     * unregisterView, handleImpression and handleNotice below do nothing.
     */
    @Override
    public void registerViewForInteraction(View adView) {
        if (inMobiNativeWeakReference != null && inMobiNativeWeakReference.get() != null) {

            try {
                Logging.log("Inmobi Ads Adapter: registerViewForInteraction");
                InMobiNative nativeAd = (InMobiNative) inMobiNativeWeakReference.get();
                InMobiNative.bind(adView, nativeAd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void registerViewForInteraction(View[] clickableViews) {

    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void handleImpression() {

    }

    @Override
    public void handleNotice() {

    }

    @Override
    public void handleConfigChanges(Activity activity, Configuration newConfig) {

    }

    @Override
    public void handleBackKeyPressed(Activity activity) {

    }

    /**
     * Builds and loads a new InMobi interstitial using placement_id and mediationParam from the
     * last loadAd. The context must be an Activity, otherwise error 205 is reported at once. When
     * inMobiAccountID is null, the initialization check is skipped and loading goes ahead with
     * whatever state the SDK has. The result arrives on InternalInmobiInterstitialListener, and
     * displayInterstitial shows the ad later. A null ad does nothing and reports nothing.
     */
    @Override
    public void requestIntersitialNewAd(
            AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
            Context context, AdMarvelAd ad, Map mediationTargetParams,
            int adWidth, int adHeight, String webview_guid) {
        Logging.log("InMobi SDK Adapter: requestIntersitialNewAd");
        // InMobi debug logging follows the AdMarvel logging switch; this code only raises it,
        // never lowers it.
        if(AdMarvelUtils.isLoggingEnabled()){
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
        if (ad != null) {
            if (webview_guid != null) {
                WEBVIEW_GUID = webview_guid;
            }
            // Targeting is set on the static InMobiSdk before the interstitial object is created.
            if (mediationTargetParams != null) {
                setTargetingForInmobi(mediationTargetParams);
            }
            try {
                if (context instanceof Activity) {
                    Activity activity = (Activity) (context);
                    activityReference = new WeakReference(activity);
                    // False means the SDK was just reinitialized with a different id, so this
                    // request fails with 205 instead of loading.
                    if (activity != null && inMobiAccountID != null && !initializeHandler(inMobiAccountID, activity)) {
                        adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.INMOBI, ad.getAppId(), 205, AdMarvelUtils.getErrorReason(205), ad);
                        Logging.log("InMobi Adapter : onFailedToReceiveInterstitialAd");
                    } else {
                        // Each request replaces the stored listener and interstitial, so
                        // displayInterstitial always acts on the latest one.
                        internalInmobiInterstitialListener = null;
                        internalInmobiInterstitialListener = new InternalInmobiInterstitialListener(adMarvelInterstitialAdapterListener, ad, context, webview_guid);

                        interstitialAd = new InMobiInterstitial(activity, placement_id, internalInmobiInterstitialListener);
                        // tp carries the mediation tag and tp-ver the AdMarvel SDK version; no
                        // extras are added when no tag was received.
                        if(mediationParam != null && mediationParam.length() > 0){
                            Map<String, String> extras = new HashMap<String, String>();
                            extras.put("tp", mediationParam);
                            extras.put("tp-ver", AdMarvelUtils.getSDKVersion());
                            interstitialAd.setExtras(extras);
                        }
                        // The outcome is delivered to the internal listener, not returned here.
                        interstitialAd.load();
                    }
                } else {
                    adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.INMOBI, ad.getAppId(), 205, AdMarvelUtils.getErrorReason(205), ad);
                    Logging.log("InMobi Adapter : Activity Context is required");
                }

            } catch (Exception ex) {
                // Exceptions are only printed; the AdMarvel listener gets no callback in this
                // case.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Creates and loads an InMobi native ad and returns it, or null on failure. Unlike the banner
     * and interstitial paths, a null inMobiAccountID is a failure here, as is a non-Activity
     * context; both report 205. An exception during setup also reports 205. The adapter keeps only
     * a weak reference to the ad, so the caller must hold the returned object.
     */
    @Override
    public Object requestNativeAd(AdMarvelAdapterListener adMarvelAdapterListener,
                                  AdMarvelNativeAd ad) {

        InMobiNative nativeAdObj = null;

        Logging.log("Inmobi Ads Adapter: requestNativeAd");
        if (AdMarvelUtils.isLoggingEnabled()) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }

        if (ad != null) {

            Map mediationTargetParams = ad.getTargetParams();

            if (mediationTargetParams != null) {
                setTargetingForInmobi(mediationTargetParams);
            }
            try {

                // The local variable holds the listener strongly while the weak reference below is
                // read, so get() returns it when passed to the constructor.
                final InternalInmobiNativeListener listener = new InternalInmobiNativeListener(adMarvelAdapterListener, ad);
                WeakReference listenerReference = new WeakReference(listener);
                Context context = ad.getmContext();

                if (context != null && context instanceof Activity && inMobiAccountID != null) {

                    Activity activity = (Activity) (context);

                    // After a reinitialization, the request fails and the caller gets null.
                    if (activity != null && !initializeHandler(inMobiAccountID, activity)) {
                        Logging.log("InMobi Initalized with account id - " + inMobiAccountID);
                        adMarvelAdapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
                        Logging.log("InMobi Adapter : onFailedToReceiveAd");
                        return nativeAdObj;
                    }

                    InMobiNative inMobiNativeObj = new InMobiNative(placement_id, (InMobiNative.NativeAdListener) listenerReference.get());

                    if (mediationParam != null && mediationParam.length() > 0) {
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("tp", mediationParam);
                        extras.put("tp-ver", AdMarvelUtils.getSDKVersion());
                        inMobiNativeObj.setExtras(extras);
                    }

                    inMobiNativeObj.load();

                    // Saved weakly after load, so pause, resume, clicks and view binding reach
                    // this ad while the caller keeps it.
                    inMobiNativeWeakReference = new WeakReference(inMobiNativeObj);
                    nativeAdObj = inMobiNativeObj;

                } else {
                    adMarvelAdapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
                }

            } catch (Exception e) {
                e.printStackTrace();
                adMarvelAdapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
            }
        }

        return nativeAdObj;

    }

    /**
     * Builds a banner for the ad's size and returns it wrapped in a RelativeLayout, or null on
     * failure. A non-Activity context reports 205 when a listener is given. A reinitialization
     * reports 205 and returns null. An exception during setup is printed and returns null with no
     * callback. The banner loads after it is placed in the wrapper, and the result arrives on
     * InternalInmobiListener.
     */
    @Override
    public View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener,
                             Context context, AdMarvelAd ad, Map mediationTargetParams,
                             int adWidth, int adHeight) {
        Logging.log("InMobi Adapter: requestNewAd");
        if (AdMarvelUtils.isLoggingEnabled()) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
        if (ad != null) {

            if (mediationTargetParams != null) {
                setTargetingForInmobi(mediationTargetParams);
            }

            if (context != null && context instanceof Activity) {
                try {
                    Activity activity = (Activity) (context);
                    activityReference = new WeakReference(activity);
                    if (activity != null && inMobiAccountID != null && !initializeHandler(inMobiAccountID, activity)) {
                        adMarvelAdapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
                        Logging.log("InMobi Adapter : onFailedToReceiveInterstitialAd");
                        return null;
                    }

                    String adFormat = ad.getAdFormat();

                    InternalInmobiListener listener = new InternalInmobiListener(adMarvelAdapterListener, ad, context);

                    InMobiBanner bannerView = new InMobiBanner(context, placement_id);
                    bannerView.setListener(listener);

                    if(mediationParam != null && mediationParam.length() > 0){
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("tp", mediationParam);
                        extras.put("tp-ver", AdMarvelUtils.getSDKVersion());
                        bannerView.setExtras(extras);

                    }

                    // The default is 320x50 dp, so a null or unrecognised adsize gets that size.
                    // Sizes are dp converted to pixels; at density 2.0, 728x90 becomes 1456x180
                    // pixels.
                    int specificBannerWidth = toPixelUnits(320, context);
                    int specificBannerHeight = toPixelUnits(50, context);

                    if ("320x50".equalsIgnoreCase(adFormat)) {
                        specificBannerWidth = toPixelUnits(320, context);
                        specificBannerHeight = toPixelUnits(50, context);
                    } else if ("320x250".equalsIgnoreCase(adFormat)) {
                        specificBannerWidth = toPixelUnits(320, context);
                        specificBannerHeight = toPixelUnits(250, context);
                    } else if ("728x90".equalsIgnoreCase(adFormat)) {
                        specificBannerWidth = toPixelUnits(728, context);
                        specificBannerHeight = toPixelUnits(90, context);
                    } else if ("468x60".equalsIgnoreCase(adFormat)) {
                        specificBannerWidth = toPixelUnits(468, context);
                        specificBannerHeight = toPixelUnits(60, context);
                    } else if ("120x600".equalsIgnoreCase(adFormat)) {
                        specificBannerWidth = toPixelUnits(120, context);
                        specificBannerHeight = toPixelUnits(600, context);
                    }

                    // The wrapper fills the parent's width and wraps its height, while the banner
                    // inside has the exact pixel size computed above.
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(specificBannerWidth, specificBannerHeight);

                    rl.addView(bannerView, layoutParams);

                    bannerView.load();

                    return rl;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Logging.log("InMobi Adapter: requestNewAd...Ad request failed, Activity context is required");
                if (adMarvelAdapterListener != null) {
                    adMarvelAdapterListener.onFailedToReceiveAd(205, AdMarvelUtils.getErrorReason(205));
                }
            }
        }
        return null;
    }

    /**
     * Converts dp to pixels by multiplying by screen density and rounding to the nearest integer.
     * At density 1.5, 250 dp is 375 px and 50 dp is 75 px. The context must not be null.
     */
    private int toPixelUnits(int dipUnit, Context context) {
        int result = dipUnit;
        float density = context.getResources().getDisplayMetrics().density;
        result = Math.round(density * dipUnit);
        return result;
    }

    /**
     * Turns AdMarvel targeting keys into static InMobiSdk setters. Each key has its own try block,
     * so a wrongly typed or invalid value is logged and skipped without affecting other keys. An
     * invalid value is rejected by throwing inside its block. Values are set on the SDK class, not
     * on a single ad.
     */
    private void setTargetingForInmobi(Map mediationTargetParams) {

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("GENDER");
            if (targetingValue != null && targetingValue.length() > 0) {
                // Accepts male, m, female or f in any case; any other non-empty value is rejected.
                if (targetingValue.equalsIgnoreCase("male")
                        || targetingValue.equalsIgnoreCase("m")) {
                    InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                } else if (targetingValue.equalsIgnoreCase("female")
                        || targetingValue.equalsIgnoreCase("f")) {
                    InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                } else {
                    throw new Exception("Invalid gender value ");
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting GENDER Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("EDUCATION");
            if (targetingValue != null && targetingValue.length() > 0) {
                // Education codes must be exactly the strings 0, 1 or 2. For example, 1 maps to
                // COLLEGE_OR_GRADUATE, while 01 or 3 is rejected.
                if (targetingValue.equals("0")) {
                    InMobiSdk
                            .setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS);
                } else if (targetingValue.equals("1")) {
                    InMobiSdk
                            .setEducation(InMobiSdk.Education.COLLEGE_OR_GRADUATE);
                } else if (targetingValue.equals("2")) {
                    InMobiSdk
                            .setEducation(InMobiSdk.Education.POST_GRADUATE_OR_ABOVE);
                } else {
                    throw new Exception("Invalid education value ");
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting EDUCATION Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("INCOME");
            if (targetingValue != null && targetingValue.length() > 0) {
                // Only positive numbers are passed on: 0 or -5 is dropped without a log, while a
                // non-numeric value throws NumberFormatException and is logged.
                if (Integer.parseInt(targetingValue) > 0) {
                    InMobiSdk.setIncome(Integer.parseInt(targetingValue));
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting INCOME Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("AGE");
            // Same rule as income: a positive integer age is passed on, anything else is dropped.
            if (targetingValue != null && targetingValue.length() > 0) {
                if (Integer.parseInt(targetingValue) > 0) {
                    InMobiSdk.setAge(Integer.parseInt(targetingValue));
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting AGE Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("POSTAL_CODE");
            // Postal code, interests and language are passed through as strings without
            // validation.
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setPostalCode(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting POSTAL_CODE Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("INTERESTS");
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setInterests(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting INTERESTS Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("LANGUAGE");
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setLanguage(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting LANGUAGE  Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("AGEGROUP");
            // Age group codes 0 to 5 select a bracket; for example, 3 gives BETWEEN_25_AND_34.
            // Other values are rejected.
            if (targetingValue != null && targetingValue.length() > 0) {
                if (targetingValue.equals("0")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18);
                } else if (targetingValue.equals("1")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_18_AND_20);
                } else if (targetingValue.equals("2")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_21_AND_24);
                } else if (targetingValue.equals("3")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_25_AND_34);
                } else if (targetingValue.equals("4")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BETWEEN_35_AND_54);
                } else if (targetingValue.equals("5")) {
                    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.ABOVE_55);
                } else {
                    throw new Exception("Invalid age group value ");
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting AGEGROUP  Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams.get("ETHNICITY");

            // Unlike the other coded keys, an unknown ethnicity code is not rejected but mapped to
            // OTHER; for example, 7 becomes OTHER.
            if (targetingValue != null && targetingValue.length() > 0) {
                if (targetingValue.equals("0")) {
                    InMobiSdk.setEthnicity(InMobiSdk.Ethnicity.ASIAN);
                } else if (targetingValue.equals("1")) {
                    InMobiSdk
                            .setEthnicity(InMobiSdk.Ethnicity.AFRICAN_AMERICAN);
                } else if (targetingValue.equals("2")) {
                    InMobiSdk.setEthnicity(InMobiSdk.Ethnicity.CAUCASIAN);
                } else if (targetingValue.equals("3")) {
                    InMobiSdk.setEthnicity(InMobiSdk.Ethnicity.HISPANIC);
                } else {
                    InMobiSdk.setEthnicity(InMobiSdk.Ethnicity.OTHER);
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting ETHNICITY Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("HOUSEHOLDINCOME");
            // Household income codes 0 to 9 select a bracket; for example, 5 gives
            // BETWEEN_USD_25K_AND_50K. 10 is rejected.
            if (targetingValue != null && targetingValue.length() > 0) {
                if (targetingValue.equals("0")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BELOW_USD_5K);
                } else if (targetingValue.equals("1")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_5K_AND_10K);
                } else if (targetingValue.equals("2")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_10K_AND_15K);
                } else if (targetingValue.equals("3")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_15K_AND_20K);
                } else if (targetingValue.equals("4")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_20K_AND_25K);
                } else if (targetingValue.equals("5")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_25K_AND_50K);
                } else if (targetingValue.equals("6")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_50K_AND_75K);
                } else if (targetingValue.equals("7")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_75K_AND_100K);
                } else if (targetingValue.equals("8")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.BETWEEN_USD_100K_AND_150K);
                } else if (targetingValue.equals("9")) {
                    InMobiSdk
                            .setHouseHoldIncome(InMobiSdk.HouseHoldIncome.ABOVE_USD_150K);
                } else {
                    throw new Exception("Invalid Household Income value");
                }

            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting HOUSEHOLD INCOME Targetting option " + ex.getMessage());
        }

        try {

            // This key holds an android Location object, not a string; a value of any other type
            // fails the cast and is logged.
            Location targetingValue = (Location) mediationTargetParams
                    .get("LOCATION");
            if (targetingValue != null) {
                InMobiSdk.setLocation(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting LANGUAGE  Targetting option " + ex.getMessage());
        }

        try {

            // The key is spelled NAIONALITY, and only that exact key is read.
            String targetingValue = (String) mediationTargetParams
                    .get("NAIONALITY");
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setNationality(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting NAIONALITY Targetting option " + ex.getMessage());
        }

        try {

            String targetingValue = (String) mediationTargetParams
                    .get("AREACODE");
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setAreaCode(targetingValue);
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting AREACODE Targetting option " + ex.getMessage());
        }

        try {

            // Year of birth is parsed without a range check; a parse failure is swallowed with no
            // log.
            String targetingValue = (String) mediationTargetParams
                    .get("YEAROFBIRTH");
            if (targetingValue != null && targetingValue.length() > 0) {
                InMobiSdk.setYearOfBirth(Integer.parseInt(targetingValue));
            }

        } catch (Exception ex) {
        }


        try {

            // Expects a nested map with CITY, STATE and COUNTRY. All three must be non-empty or
            // nothing is set; for example, a map lacking STATE is ignored.
            java.util.Map<java.lang.String, java.lang.String> targetingValue = (java.util.Map<java.lang.String, java.lang.String>) mediationTargetParams
                    .get("LOCATIONWITHCITYSTATECOUNTRY");
            if (targetingValue != null) {
                String city = targetingValue.get("CITY");
                String state = targetingValue.get("STATE");
                String country = targetingValue.get("COUNTRY");

                if (city != null && city.length() > 0 && state != null
                        && state.length() > 0 && country != null
                        && country.length() > 0) {
                    InMobiSdk.setLocationWithCityStateCountry(city, state,
                            country);
                }
            }

        } catch (Exception ex) {
            Logging.log("Exeption in InMobi Adapter setting LOCATIONWITHCITYSTATECOUNTRY Targetting option " + ex.getMessage());
        }

    }

}
