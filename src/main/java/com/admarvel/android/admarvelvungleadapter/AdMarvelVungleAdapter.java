/*
 * Connects the AdMarvel mediation layer to the Vungle SDK for interstitial and rewarded video
 * only; the banner and native methods return null or do nothing. An app id comes in either from
 * the publisher's parameters in initialize or from the server XML in loadAd. It is saved under two
 * keys in a private SharedPreferences file and passed to VunglePub.init by initializer, which also
 * sets the static clientInitialized and serverInitialized flags. requestIntersitialNewAd checks
 * that the server app id matches the one the SDK was started with, installs an event listener and
 * reports whether an ad is playable. displayInterstitial then builds an AdConfig from the options
 * loadAd stored and plays it, while the static adPlaying flag, driven by the listener, keeps pause
 * and resume away from the SDK during playback.
 */
package com.admarvel.android.admarvelvungleadapter;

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
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdMarvelVungleAdapter extends AdMarvelAdapter {

	/**
	 * Preference key for the app id that last came from the ad server; initializeHandler compares
	 * each new server app id against it.
	 */
	private static final String SERVER_INIT_PARAMS_KEY = "vungle_server_init_params";
	/**
	 * Preference key for the app id last passed in initialize's parameters.
	 */
	private static final String CLIENT_INIT_PARAMS_KEY = "vungle_client_init_params";
	private static final String PREFERENCES_NAME = "admarvel_preferences";
	/**
	 * Static, so every adapter instance shares them; they record which source the SDK was last
	 * initialized from and gate getAdAvailablityStatus and the request paths.
	 */
	private static boolean clientInitialized = false;
	private static boolean serverInitialized = false;
	/**
	 * Set true by the listener's onAdStart and false by its onAdEnd; while it is true, pause and
	 * resume skip the SDK lifecycle calls.
	 */
	public static boolean adPlaying = false;
	private VunglePub vunglePub = null;
	private String userId;
	/**
	 * Playback options are kept as raw strings from loadAd and are interpreted only in
	 * displayInterstitial; each keeps its old value when the server omits it.
	 */
	private String backButtonImmediatelyEnabled;
	private String immersiveMode;
	private String mute;
	private String cancelDialogTitle;
	private String cancelDialogBodyText;
	private String cancelDialogCloseButtonText;
	private String cancelDialogKeepWatchingButtonText;
	private String availTtl;
	private Orientation orientation;
	/**
	 * Held weakly so the adapter does not keep the activity alive; loadAd reads it to post
	 * initialization onto that activity's UI thread.
	 */
	private WeakReference activityReference;




	// Return true if there are no preferences or server init params are already stored
	private boolean canInitilizewithServerInitParams(SharedPreferences preferences) {
		if(preferences==null || preferences.getString(SERVER_INIT_PARAMS_KEY, null)!=null ){
			return true;
		}
		return false;
	}

	private SharedPreferences getAdMarvelPreferences(Context context) {
		// A null context gives null, which initializeHandler and the store and update helpers
		// treat as nothing to persist.
		return context==null?null:context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public String getAdNetworkSDKVersion() {
		return "VungleDroid/3.3.5";
	}

	@Override
	public String getAdapterVersion() {
		return AdMarvelSdkInfo.ADAPTER_VERSION;
	}

	private String getAdNetworkSDKDate() {
		return "2016-04-26";
	}

	@Override
	public String getAdnetworkSDKVersionInfo() {
		return "admarvel_version: " + AdMarvelSdkInfo.ADAPTER_VERSION + "; vungle_sdk_version: " + getAdNetworkSDKVersion() + "; date: "
				+ getAdNetworkSDKDate();
	}

	@Override
	public void create(Activity activity) {
	}

	@Override
	public void resume(Activity activity, View adView) {
		// The singleton is fetched lazily because resume can arrive before any initialization path
		// has set the field.
		if (vunglePub == null) {
			vunglePub = VunglePub.getInstance();
		}
		Logging.log("Vungle Adapter : resume");
		// While adPlaying is true the SDK is not resumed; only the listener's onAdEnd clears the
		// flag.
		if (AdMarvelVungleAdapter.adPlaying == false) {
			vunglePub.onResume();

		}
	}

	@Override
	public void start(Activity activity, View adView) {
	}

	@Override
	public void stop(Activity activity, View adView) {
	}

	@Override
	public void pause(Activity activity, View adView) {
		if (vunglePub == null) {
			vunglePub = VunglePub.getInstance();
		}
		Logging.log("Vungle Adapter : pause");
		// Same guard as resume, so the host's pause during playback is not forwarded.
		if (AdMarvelVungleAdapter.adPlaying == false) {
			vunglePub.onPause();
		}
	}

	@Override
	public void handleConfigChanges(Activity activity, Configuration configuration) {
	}

	@Override
	public void destroy(View abstractAdView) {
	}

	@Override
	public View requestNewAd(AdMarvelAdapterListener listener, Context context, AdMarvelAd adMarvelAd, Map adParameters, int width, int height) {
		return null;
	}

	@Override
	public void cleanupView(View adView) {
	}

	@Override
	public void handleNotice() {
	}

	@Override
	public void handleClick(View adView) {
	}

	// 1: not initialized, 2: no ad playable, 0: otherwise
	@Override
	public int getAdAvailablityStatus() {
		Logging.log("Vungle Adapter : getAvailabilityStatus");
		// With neither flag set, VunglePub.init has not run through this adapter, so the SDK is
		// not queried.
		if (!clientInitialized && !serverInitialized) {
			return 1;
		}
		try {
			if(vunglePub==null){
				vunglePub = VunglePub.getInstance();
			}
			if ((vunglePub.isAdPlayable())) {
				return 0;
			} else {
				return 2;
			}
		} catch (Exception e) {
			// Any exception from the SDK is reported as 0, the same code as a playable ad.
			return 0;
		}
	}

	@Override
	public int getAdAvailablityStatus(String ori, Context context) {
		// The orientation and context are ignored; the result depends only on the static flags and
		// the SDK.
		return getAdAvailablityStatus();
	}
	
	@Override
	public void handleBackKeyPressed(Activity activity) {

	}

	@Override
	public void requestIntersitialNewAd(final AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Context context, AdMarvelAd adMarvelAd, Map adParameters,
			int requestedWidth, int requestedHeight, String uniqueBroadcastID) {

		Logging.log("Vungle Adapter : requestIntersitialNewAd");
		
		// An Activity is required because initializer casts the context to Activity for
		// VunglePub.init.
		if (context != null && context instanceof Activity) {
			// Hands availTtl, as last set by loadAd, to AdMarvelUtils before any initialization.
			AdMarvelUtils.updateTTlValueFromAdapter(AdMarvelUtils.SDKAdNetwork.VUNGLE, context, availTtl);
			final Activity activity = (Activity) context;
			activityReference=new WeakReference(activity);
			if (activity != null && adMarvelAd != null && adMarvelAd.getAppId() != null) {
				// A fresh (re)initialization counts as no ad ready yet, so this request fails at
				// once with code 205 and does not wait for the SDK to cache an ad.
				if (!initializeHandler(adMarvelAd.getAppId(), activity)) {
					adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.VUNGLE,
							adMarvelAd.getAppId(), 205,
							AdMarvelUtils.getErrorReason(205), adMarvelAd);
					Logging.log("Vungle Adapter : onFailedToReceiveInterstitialAd");
					return;
				}
			}
		} else if (!clientInitialized && !serverInitialized) {
			Logging.log("Vungle : requestIntersitialNewAd - Activity context not found.");
			adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.VUNGLE, adMarvelAd.getAppId(),
					205, AdMarvelUtils.getErrorReason(205),
					adMarvelAd);
			Logging.log("Vungle Adapter : onFailedToReceiveInterstitialAd");
			return;
		}
		InternalVungleInterstitialListener vungleIntersitialAdListener = new InternalVungleInterstitialListener(adMarvelInterstitialAdapterListener, adMarvelAd, context,
				uniqueBroadcastID);
		// The singleton's event listener is replaced on every request, so SDK callbacks go to the
		// most recent request's listener.
		vunglePub = VunglePub.getInstance();
		vunglePub.setEventListeners(vungleIntersitialAdListener);

		// Availability is checked once, synchronously; if the SDK caches an ad later, this request
		// is not retried.
		if (vunglePub.isAdPlayable()) {
			vungleIntersitialAdListener.onReceiveAd();
		} else {
			adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.VUNGLE, adMarvelAd.getAppId(),
					205, AdMarvelUtils.getErrorReason(205), adMarvelAd);
			Logging.log("VUNGLE Adapter : Ad is not ready");
		}
	}

	// Returns false when the SDK had to be (re)initialized with this app id
	final boolean initializeHandler(String appID,Context context){
		SharedPreferences preferences=getAdMarvelPreferences(context);
		boolean successful=true;
		// With no preferences (null context), nothing is stored or initialized and true is
		// returned.
		if(preferences!=null){
			if(serverInitialized){
				String serverAppID=preferences.getString(SERVER_INIT_PARAMS_KEY, null);
				// Reinitializes only when the stored server id is missing or differs: stored "a"
				// and new "b" stores "b", inits and returns false, while "a" again changes nothing
				// and returns true.
				if(serverAppID==null || !appID.equals(serverAppID)){
					storeServerInitParams(preferences,appID);
					initializer(appID, context, true);
					successful=false;
				}
			}else if(clientInitialized){
				String clientAppID=preferences.getString(CLIENT_INIT_PARAMS_KEY, null);
				// If the client id equals this id, the SDK already runs with it, so only the
				// stored server id and the flag change and true is returned.
				if(clientAppID!=null && appID.equals(clientAppID)){
					storeServerInitParams(preferences,appID);
					serverInitialized=true;
				}else{
					storeServerInitParams(preferences,appID);
					initializer(appID, context, true);
					serverInitialized=true;
					successful=false;
				}
			}else if(!clientInitialized && !serverInitialized){
				// First initialization through the server path.
				storeServerInitParams(preferences,appID);
				initializer(appID,context, true);
				serverInitialized=true;
				successful=false;
			}
		}
		return successful;
	}
	
	/**
	 * The parameter shadows the static field, so this.serverInitialized below writes the shared
	 * static flag.
	 */
	private void initializer(String appID, Context context, boolean serverInitialized ){
		try {
			// For a non-Activity context the cast throws ClassCastException; the catch swallows it
			// and leaves both flags unchanged.
			Activity activity = (Activity)context;
			if (appID != null && activity != null) {
				
				if (appID != null && appID.length() > 0) {
					vunglePub = VunglePub.getInstance();			
					vunglePub.init(activity, appID);
					Logging.log("Initializing Vungle:; appId: " + appID);
					// After a successful init, exactly one flag is set, naming the source whose
					// app id the SDK holds.
					if(serverInitialized){
						this.serverInitialized=true;
						clientInitialized=false;
					}else {
						this.serverInitialized=false;
						clientInitialized=true;
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void initialize(Activity activity, Map adParameters) {
		Logging.log("Vungle Adapter : initialize");
		activityReference=new WeakReference(activity);
		try {
			SharedPreferences preferences=getAdMarvelPreferences(activity);
			boolean isServerAppId=true;
			String appId=null;
			// A publisher-supplied id is saved as the client id, but a stored server id takes
			// precedence for the actual init when canInitilizewithServerInitParams allows it.
			if(adParameters!=null && adParameters.containsKey(AdMarvelUtils.SDKAdNetwork.VUNGLE)){
				appId=(String)adParameters.get(AdMarvelUtils.SDKAdNetwork.VUNGLE);
				updateIfDifferClientInitParams(preferences,appId);
				if(canInitilizewithServerInitParams(preferences)){
					appId=preferences.getString(SERVER_INIT_PARAMS_KEY, null);
					isServerAppId=true;
				}else{
					isServerAppId=false;
				}
			}else{
				// Without client parameters, only a previously stored server id can initialize the
				// SDK; if there is none, nothing happens.
				appId=preferences.getString(SERVER_INIT_PARAMS_KEY, null);
				isServerAppId=true;
			}
			if (activity != null && appId != null ) {
				initializer(appId,activity,isServerAppId);
			} 
		} catch (Exception e) {
			Logging.log(Log.getStackTraceString(e));
		}
	}
	
	private void storeServerInitParams(SharedPreferences preferences,String appId){
		if(preferences!=null){
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString(SERVER_INIT_PARAMS_KEY, appId);
			// commit writes synchronously, so initializeHandler can read the new value straight
			// away.
			editor.commit();
		}
	}

	private void updateIfDifferClientInitParams(SharedPreferences preferences,String appId){
		if(preferences!=null){
			SharedPreferences.Editor editor;
			String prev=preferences.getString(CLIENT_INIT_PARAMS_KEY, null);
			// Commits only when the id is new or changed; a null appId still writes when a
			// previous value exists, since equals(null) is false.
			if(prev==null || !prev.equals(appId)){
				editor=preferences.edit();
				editor.putString(CLIENT_INIT_PARAMS_KEY, appId);
				editor.commit();
			}
		}
	}

	@Override
	public void unregisterView() {

	}

	@Override
	public AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader adMarvelXMLReader) {

		Logging.log("Vungle Adapter : loadAd");
		// Only non-empty attributes overwrite fields, so options from earlier ads persist on the
		// same adapter instance.
		AdMarvelXMLElement parsedXMLData = adMarvelXMLReader.getParsedXMLData();
		String appID = parsedXMLData.getAttributes().get("appid");
		if (appID != null && appID.length() > 0) {
			adMarvelAd.setAppId(appID);
		} else {
			// A missing or empty appid marks the ad as an error with code 306, but the remaining
			// attributes are still read.
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK Vungle AppId");
		}
		String param = parsedXMLData.getAttributes().get("mute");
		if (param != null && param.length() > 0) {
			mute = param;
		}
		param = parsedXMLData.getAttributes().get("avail_ttl");
		if (param != null && param.length() > 0) {
			availTtl = param;
		}
		param = parsedXMLData.getAttributes().get("immersivemode");
		if (param != null && param.length() > 0) {
			immersiveMode = param;
		}
		param = parsedXMLData.getAttributes().get("backbuttonimmediatelyenabled");
		if (param != null && param.length() > 0) {
			backButtonImmediatelyEnabled = param;
		}
		param = parsedXMLData.getAttributes().get("orientation");
		if (param != null && param.length() > 0) {
			// Only "autorotate" and "matchvideo", in any case, are mapped; any other value leaves
			// orientation unchanged.
			if (param.equalsIgnoreCase("autorotate")) {
				orientation = Orientation.autoRotate;
			} else if(param.equalsIgnoreCase("matchvideo")){
				orientation = Orientation.matchVideo;
			}
		}
		
		param = parsedXMLData.getAttributes().get("canceldialogtitle");
		if (param != null && param.length() > 0) {
			cancelDialogTitle = param;
		}
		param = parsedXMLData.getAttributes().get("canceldialogbodytext");
		if (param != null && param.length() > 0) {
			cancelDialogBodyText = param;
		}
		// These two attribute keys are looked up in mixed case, unlike the others.
		param = parsedXMLData.getAttributes().get("CloseButtonText");
		if (param != null && param.length() > 0) {
			cancelDialogCloseButtonText = param;
		}
		param = parsedXMLData.getAttributes().get("keepWatchingButtonText");
		if (param != null && param.length() > 0) {
			cancelDialogKeepWatchingButtonText = param;
		}
		
		// Initialization is posted through AdLoadTask to the UI thread of the activity remembered
		// by the last initialize or interstitial request.
		if (appID != null && appID.length() > 0) {
			Activity activity = null;
			if(activityReference!=null){
				activity=(Activity) activityReference.get();
			}
			// check for not-null
			if (activity != null) {
				activity.runOnUiThread(new AdLoadTask(this,appID,activity));
			} else if (!clientInitialized && !serverInitialized) {
				Logging.log("Vungle : Load Ad - Activity context not found.");
			}
		}

		return adMarvelAd;
	}

	@Override
	public boolean displayInterstitial(Activity activity, boolean isReward) {
		Logging.log("Vungle Adapter : displayInterstitial");
		// A fresh AdConfig is built for each display, so the latest options from loadAd apply each
		// time.
		AdConfig globalAdConfig = new AdConfig();
		// The reward flag selects incentivized playback, and the cancel-dialog texts are applied
		// only in that mode.
		if (isReward) {
			globalAdConfig.setIncentivized(true);
			if (userId != null) {
				globalAdConfig.setIncentivizedUserId(userId);
			}
			if (cancelDialogBodyText != null) {
				globalAdConfig.setIncentivizedCancelDialogBodyText(cancelDialogBodyText);
			}
			if (cancelDialogCloseButtonText != null) {
				globalAdConfig.setIncentivizedCancelDialogCloseButtonText(cancelDialogCloseButtonText);
			}
			if (cancelDialogKeepWatchingButtonText != null) {
				globalAdConfig.setIncentivizedCancelDialogKeepWatchingButtonText(cancelDialogKeepWatchingButtonText);
			}
			if (cancelDialogTitle != null) {
				globalAdConfig.setIncentivizedCancelDialogTitle(cancelDialogTitle);
			}
			

		}
		if (mute != null) {
			// mute is inverted into sound: "true" or "1" in any case disables sound, and any other
			// non-null value, such as "no", enables it.
			if (!mute.equalsIgnoreCase("true") && !mute.equalsIgnoreCase("1")) {
				globalAdConfig.setSoundEnabled(true);
			} else {
				globalAdConfig.setSoundEnabled(false);
			}
		}

		if (immersiveMode != null) {
			if (immersiveMode.equalsIgnoreCase("true") || immersiveMode.equalsIgnoreCase("1")) {
				globalAdConfig.setImmersiveMode(true);
			} else {
				globalAdConfig.setImmersiveMode(false);
			}
		}

		if (backButtonImmediatelyEnabled != null) {
			if (backButtonImmediatelyEnabled.equalsIgnoreCase("true") || backButtonImmediatelyEnabled.equalsIgnoreCase("1")) {
				globalAdConfig.setBackButtonImmediatelyEnabled(true);
			} else {
				globalAdConfig.setBackButtonImmediatelyEnabled(false);
			}
		}

		if (orientation != null) {
			globalAdConfig.setOrientation(orientation);
		}
		// Returns false without playing when no init path has set vunglePub or the SDK has no
		// playable ad.
		if ((vunglePub != null) && (vunglePub.isAdPlayable()) && (globalAdConfig != null)) {
			Logging.log("Vungle Adapter : DisplayInterstitial");
			vunglePub.playAd(globalAdConfig);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void forceCloseFullScreenAd(Activity activity) {

	}

	@Override
	public Object loadNativeAd(AdMarvelNativeAd adMarvelNativeAd, AdMarvelXMLReader adMarvelXMLReader) {
		return null;
	}

	@Override
	public Object requestNativeAd(AdMarvelAdapterListener adMarvelAdapterListener, AdMarvelNativeAd adMarvelNativeAd) {
		return null;
	}

	@Override
	public void handleImpression() {

	}

	@Override
	public void notifyAddedToListView(View view) {
	}
	
	@Override
	public void setUserId(String userId){
		Logging.log("Vungle Adapter : setUserId : " + userId);
		// Used only by rewarded plays in displayInterstitial, as the incentivized user id.
		this.userId = userId;
	}
	
	@Override
	public void registerViewForInteraction(View adViewContainer){
		
	}

	@Override
	public void registerViewForInteraction(View[] views) {
		
	}
	
}
