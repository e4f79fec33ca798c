/*
 * Bridges the YuMe video SDK into AdMarvel mediation as an interstitial source. Init parameters of
 * the form domainId|serverUrl arrive through initialize() or loadAd() and are saved in
 * SharedPreferences, where stored server parameters take precedence over client ones.
 * requestIntersitialNewAd() calls initializeHandler(): if that starts a new SDK init, the request
 * is reported as failed, and otherwise the SDK's ad availability is reported.
 * displayInterstitial() then attaches a full-screen FrameLayout to the activity content and asks
 * the SDK to play into it. The SDK instance, its listener and the two init flags are static, so
 * every adapter instance in the process shares them.
 */
package com.admarvel.android.admarvelyumeadapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.AdMarvelXMLElement;
import com.admarvel.android.ads.internal.AdMarvelXMLReader;
import com.admarvel.android.ads.internal.interfaces.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapter;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.calrefen.android.sdk.YuMeAdBlockType;
import com.calrefen.android.sdk.YuMeAdParams;
import com.calrefen.android.sdk.YuMeException;
import com.calrefen.android.sdk.YuMeSDKInterface;
import com.calrefen.android.sdk.YuMeSDKInterfaceImpl;
import com.calrefen.android.sdk.YuMeSdkUsageMode;
import com.calrefen.android.sdk.YuMeStorageMode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdMarvelYuMeAdapter extends AdMarvelAdapter {
	/**
	 * One private preferences file with two keys. Each key holds a "domainId|serverUrl" string,
	 * one for the latest client-side params and one for the params that last drove a server init.
	 */
	private static final String PREF_NAME = "admarvel_preferences";
	private static final String PREF_SERVER_INIT_PARAMS = "yume_server_init_params";
	private static final String PREF_CLIENT_INIT_PARAMS = "yume_client_init_params";
	/**
	 * Shared by all adapter instances and created lazily, either by initializer or by
	 * getAdNetworkSDKVersion. Whichever of the two runs first creates it.
	 */
	private static YuMeSDKInterface yumeSdk = null;

	/**
	 * Rewritten by calculateStatusBarAndTitleBarHeight on each displayInterstitial call.
	 * resizeAdLayout does not subtract it; the layout always takes the full display size.
	 */
	public static int barsHeight = 0;
	/**
	 * initializer sets exactly one of these flags true after a successful SDK init and clears the
	 * other. initializeHandler can also set serverInitialized true by itself without clearing
	 * clientInitialized.
	 */
	static boolean clientInitialized = false;
	static boolean serverInitialized = false;
	private FrameLayout adLayout = null;

	/**
	 * Set by initialize and read by loadAd to reach the UI thread. Because the reference is weak,
	 * the adapter does not keep a destroyed activity from being collected.
	 */
	private WeakReference activityRef = null;
	String domainId, adServerUrl;
	/**
	 * Raw setting strings, filled from the third '|' token in initialize or from the ad response
	 * attributes in loadAd. setAdParams converts them into typed YuMeAdParams fields each time
	 * params are built.
	 */
	private String storageSizeSetting, adTimeoutSetting,
			videoTimeoutSetting, adBlockTypeSetting, sdkUsageModeSetting,
			storageModeSetting;
	/**
	 * Replaced only by a non-empty avail_ttl attribute, so a response without that attribute keeps
	 * the previous value.
	 */
	private String avail_ttl = null;

	/**
	 * Comes from the "orientation" response attribute. Only "Portrait" or "Landscape" (any case)
	 * lock the activity; any other value, or null, leaves rotation free.
	 */
	private String orientation = null;
	private boolean backKeyInProgress = false;
	/**
	 * Created at most once per process, on the first initializer call that has an Activity.
	 */
	private static InternalYuMeInterstitialListener interstitialListener = null;

	@Override
	public void setUserId(String userId) {

	}

	/**
	 * calculate the status bar height and Title Bar height
	 * @param activity
	 */
	private void calculateStatusBarAndTitleBarHeight(Activity activity) {
		// The visible display frame gives the status bar height as rect.top, and the content
		// view's top gives status plus title bar. Example: rect.top 50, contentViewTop 130,
		// rect.bottom equal to the display height gives titleBarHeight 80 and barsHeight 130.
		Rect rect = new Rect();
		Window win = activity.getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);

		int statusBarHeight = rect.top;
		int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		int titleBarHeight = 0;
		// A content top of 0 means no title bar sits above the content, so titleBarHeight stays 0.
		if(contentViewTop > 0){
			titleBarHeight= contentViewTop-statusBarHeight;
		}

		// With the content starting at the window top, the frame's top offset is not counted as a
		// status bar.
		if(contentViewTop == 0){
			statusBarHeight=0;
		}

		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// A visible frame that ends above the display bottom means the bar sits at the bottom, so
		// its height is the gap and only the title bar counts toward barsHeight. Example:
		// rect.bottom 1800 on a 1920 display gives statusBarHeight 120 and barsHeight equal to
		// titleBarHeight.
		if (rect.bottom<display.getHeight()) {
			statusBarHeight= display.getHeight()-rect.bottom;
			barsHeight=titleBarHeight;
		}else {
			barsHeight=statusBarHeight+titleBarHeight;
		}

		Logging.log("YuMe adapter: Status Bar Height: "+statusBarHeight+", Title Bar Height: "+titleBarHeight);
		Logging.log("YuMe adapter: Status Bar & Title Bar Height: "+barsHeight);
	}

	/**
	 * Returns true when stored server init params exist. It also returns true when preferences is
	 * null, because the default stays true.
	 */
	private boolean canInitilizewithServerInitParams(SharedPreferences preferences) {
		boolean serverParamsExists = true;
		if (preferences != null) {
			String value = preferences.getString(PREF_SERVER_INIT_PARAMS, null);
			if (value == null) {
				serverParamsExists = false;
			}
		}
		return serverParamsExists;
	}

	/**
	 * Returns null for a null context; every caller in this class checks the result before using
	 * it.
	 */
	private SharedPreferences getAdMarvelPreferences(Context context) {
		SharedPreferences pref = null;
		if (context != null) {
			pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}

		return pref;
	}

	private String getAdNetworkSDKDate() {
		return "2015-11-12";
	}

	/**
	 * Returns true when no new init was started, meaning the SDK is ready to be asked for ads.
	 * Returns false when this call has just started a server init, so the caller fails the current
	 * request and checks availability on a later one. The flags are set true without waiting for
	 * initializer's result.
	 */
	final boolean initializeHandler(String initParams, Context context) {
		boolean alreadyInitialized = true;
		SharedPreferences preferences = getAdMarvelPreferences(context);

		if (preferences != null) {
			// Check server init flag
			if (serverInitialized) {
				String oldServerInitParams = preferences.getString(PREF_SERVER_INIT_PARAMS, null);
				// A server init runs only when the stored server params are absent or differ from
				// initParams; identical params leave alreadyInitialized true so the caller goes on to
				// query ad availability.
				if (!(oldServerInitParams != null && initParams.equals(oldServerInitParams))) {
					// Server init parameters has changed, so init.
					storeServerInitParams(preferences, initParams);
					YuMeAdParams adParams = new YuMeAdParams();
					setAdParams(adParams);
					adParams.domainId = domainId;
					adParams.adServerUrl = adServerUrl;
					initializer(adParams, context, true);
					alreadyInitialized = false;
				}
			}
			// Check client init flag
			else if (clientInitialized) {
				// Already running on client params: if they match the new params, they are simply
				// recorded as server params and no re-init happens.
				String oldClientInitParams = preferences.getString(PREF_CLIENT_INIT_PARAMS, null);
				if (oldClientInitParams != null && initParams.equals(oldClientInitParams)) {
					// Change server init flag to true
					storeServerInitParams(preferences, initParams);
					serverInitialized = true;
				} else {
					// Init with server params
					storeServerInitParams(preferences, initParams);
					YuMeAdParams adParams = new YuMeAdParams();
					setAdParams(adParams);
					adParams.domainId = domainId;
					adParams.adServerUrl = adServerUrl;
					initializer(adParams, context, true);
					serverInitialized = true;
					alreadyInitialized = false;
				}
			}
			else if (!clientInitialized && !serverInitialized) {
				// Store server init params and set server init flag to true
				storeServerInitParams(preferences, initParams);
				YuMeAdParams adParams = new YuMeAdParams();
				setAdParams(adParams);
				adParams.domainId = domainId;
				adParams.adServerUrl = adServerUrl;
				initializer(adParams, context, true);
				serverInitialized = true;
				alreadyInitialized = false;
			}
		}
		return alreadyInitialized;
	}

	/**
	 * isSeverParam only decides which init flag is set on success. A failed YuMeSDK_Init, a null
	 * adParams or a null activity leaves both flags unchanged.
	 */
	private void initializer(YuMeAdParams adParams, Context context,
			boolean isSeverParam) {
		boolean isInitialized = false;
		try {
			// A Context that is not an Activity throws ClassCastException here. The catch below
			// absorbs it, so the SDK is not initialized.
			Activity activity = (Activity) context;

			if (adParams != null && activity != null) {
				// The listener and SDK instance are static and created once per process; later
				// calls reuse them, so webViewGuid and activity given here only apply to the first
				// creation.
				if (interstitialListener == null) {
					interstitialListener = new InternalYuMeInterstitialListener(this, activity, webViewGuid);
					interstitialListener.updateActivityContext(activity);
				}
				if (yumeSdk == null) {
					yumeSdk = new YuMeSDKInterfaceImpl();
					Logging.log("YuMe adapter: YuMe SDK instantiated...");
				}
				isInitialized = yumeSdk.YuMeSDK_Init(adParams, interstitialListener);

				Logging.log("Initializing YuMe:" + isInitialized + "; appId: "
						+ adParams.domainId);
			}

			if (isInitialized) {
				if (isSeverParam) {
					serverInitialized = true;
					clientInitialized = false;
				} else {
					clientInitialized = true;
					serverInitialized = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "key:value" pairs separated by commas. Example: "adTimeout:10,storageSize:50,foo"
	 * stores adTimeout "10" and storageSize "50"; "foo" splits into one part and is skipped.
	 */
	private void setAdParamValues(String adParamsData) {

		Logging.log("YuMe Adapter : setadParams");
		// Parse the string and set all parameters:
		if (adParamsData != null && adParamsData.length() > 0) {

			String[] tokens = adParamsData.split(",");
			Map<String, String> eachMap = new HashMap<String, String>();
			for (int i = 0; i < tokens.length; i++) {
				// A pair containing a second ':' splits into three parts and is dropped, so values
				// cannot contain ':'.
				String[] values = tokens[i].split(":");
				if (values.length == 2 && values[0] != null
						&& values[1] != null) {
					// Keys are matched case-insensitively below, but the map keys are
					// case-sensitive. If "adTimeout" and "ADTIMEOUT" both appear, the winner
					// depends on HashMap iteration order.
					eachMap.put(values[0], values[1]);
				}
			}

			Iterator it = eachMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				Logging.log("Parsing entry :" + (String) pairs.getKey() + " : "
						+ (String) pairs.getValue());

				// Only settings whose key appears are overwritten; all other setting fields keep
				// their earlier values. Unknown keys are ignored.
				if (((String) pairs.getKey()).equalsIgnoreCase("storageSize")) {
					storageSizeSetting = (String) pairs.getValue();
				} else if (((String) pairs.getKey())
						.equalsIgnoreCase("adTimeout")) {
					adTimeoutSetting = (String) pairs.getValue();
				} else if (((String) pairs.getKey())
						.equalsIgnoreCase("videoTimeout")) {
					videoTimeoutSetting = (String) pairs.getValue();
				} else if (((String) pairs.getKey())
						.equalsIgnoreCase("adblocktype")) {
					adBlockTypeSetting = (String) pairs.getValue();
				} else if (((String) pairs.getKey())
						.equalsIgnoreCase("sdkusagemode")) {
					sdkUsageModeSetting = (String) pairs.getValue();
				} else if (((String) pairs.getKey())
						.equalsIgnoreCase("storagemode")) {
					storageModeSetting = (String) pairs.getValue();
				}
				it.remove();
			}
		}
	}

	/**
	 * A null, empty or unparsable setting leaves the matching YuMeAdParams field at whatever value
	 * the object already holds.
	 */
	private void setAdParams(YuMeAdParams adParams) {
		Logging.log("YuMe Adapter: setAdParams");
		// Apply the stored settings to the Ad params:

		if (adParams != null) {

			// Parse the storage values and update Ad params
			if (storageSizeSetting != null && storageSizeSetting.length() > 0) {
				try {
					// The storage size is not range-checked; any float that parses is accepted.
					adParams.storageSize = Float
							.parseFloat(storageSizeSetting);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (adTimeoutSetting != null && adTimeoutSetting.length() > 0) {
				try {
					int adTimeout = Integer.parseInt(adTimeoutSetting);
					// Values outside 4..60 are ignored. Example: "3" parses but is rejected, so
					// the default adTimeout stays.
					if (adTimeout >= 4 && adTimeout <= 60) {
						adParams.adTimeout = adTimeout;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (videoTimeoutSetting != null && videoTimeoutSetting.length() > 0) {
				try {
					int vTimeout = Integer.parseInt(videoTimeoutSetting);
					// The video timeout accepts 3..60, so "3" is valid here even though it is
					// rejected for adTimeout.
					if (vTimeout >= 3 && vTimeout <= 60) {
						adParams.videoTimeout = vTimeout;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (adBlockTypeSetting != null && adBlockTypeSetting.length() > 0) {
				if (adBlockTypeSetting.equalsIgnoreCase("preroll")) {
					adParams.eAdBlockType = YuMeAdBlockType.PREROLL;
				} else if (adBlockTypeSetting.equalsIgnoreCase("postroll")) {
					adParams.eAdBlockType = YuMeAdBlockType.POSTROLL;
				} else if (adBlockTypeSetting.equalsIgnoreCase("midroll")) {
					adParams.eAdBlockType = YuMeAdBlockType.MIDROLL;
				} else if (adBlockTypeSetting.equalsIgnoreCase("none")) {
					adParams.eAdBlockType = YuMeAdBlockType.NONE;
				} else {
					// An unrecognized block type falls back to PREROLL instead of being ignored.
					adParams.eAdBlockType = YuMeAdBlockType.PREROLL;
				}
			}

			if (sdkUsageModeSetting != null
					&& sdkUsageModeSetting.length() > 0) {
				if (sdkUsageModeSetting.equalsIgnoreCase("prefetch")) {
					adParams.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
				} else if (sdkUsageModeSetting.equalsIgnoreCase("streaming")) {
					adParams.eSdkUsageMode = YuMeSdkUsageMode.STREAMING_MODE;
				} else if (sdkUsageModeSetting.equalsIgnoreCase("none")) {
					adParams.eSdkUsageMode = YuMeSdkUsageMode.NONE;
				} else {
					// An unrecognized usage mode falls back to PREFETCH_MODE.
					adParams.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
				}
			}

			// Unlike the two settings above, an unrecognized storage mode changes nothing.
			if (storageModeSetting != null && storageModeSetting.length() > 0) {
				if (storageModeSetting.equalsIgnoreCase("internal")) {
					adParams.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;
				} else if (storageModeSetting.equalsIgnoreCase("external")) {
					adParams.eStorageMode = YuMeStorageMode.EXTERNAL_STORAGE;
				} else if (storageModeSetting.equalsIgnoreCase("none")) {
					adParams.eStorageMode = YuMeStorageMode.NONE;
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so the stored params are on disk before initializeHandler
	 * goes on to initialize.
	 */
	private void storeServerInitParams(SharedPreferences preferences, String initParams) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREF_SERVER_INIT_PARAMS, initParams);
			editor.commit();
		}
	}

	/**
	 * Writes only when the value is new or changed, which avoids a disk commit on every initialize
	 * with the same params.
	 */
	private void updateIfDifferClientInitParams(SharedPreferences preferences, String initParams) {
		if (preferences != null) {
			String oldClientInitParams = preferences.getString(PREF_CLIENT_INIT_PARAMS, null);
			if (oldClientInitParams == null || !(oldClientInitParams.equals(initParams))) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(PREF_CLIENT_INIT_PARAMS, initParams);
				editor.commit();
			}
		}
	}

	@Override
	public void initialize(Activity activity, Map serverParameters) {
		boolean isServerParam = false;
		Logging.log("YuMe Adapter : initialize");
		activityRef = new WeakReference(activity);
		try {
			SharedPreferences preferences = getAdMarvelPreferences(activity);
			String yumeInitParams = null;
			YuMeAdParams adParams = new YuMeAdParams();

			if ((serverParameters != null)
					&& serverParameters
							.containsKey(AdMarvelUtils.SDKAdNetwork.YUME)) {
				yumeInitParams = (String) serverParameters
						.get(AdMarvelUtils.SDKAdNetwork.YUME);
				// The pipe is escaped because split takes a regex, where a bare '|' is alternation
				// and would split between every character.
				String[] tokens = yumeInitParams.split("\\|");

				// For any other token count the fields are left alone and adParams keeps its
				// defaults. Because yumeInitParams is non-null, initializer still runs below.
				if (tokens.length == 2 || tokens.length == 3) {
					// Format: pubid|serverurl|adparams
					String clientInitParams = tokens[0] + "|" + tokens[1];
					domainId = tokens[0];
					adServerUrl = tokens[1];
					adParams.domainId = domainId;
					adParams.adServerUrl = adServerUrl;
					if (tokens.length == 3) {
						setAdParamValues(tokens[2]);
					}
					setAdParams(adParams);
					// Store client init params
					updateIfDifferClientInitParams(preferences, clientInitParams);
					// Prefer the stored server init params
					if (canInitilizewithServerInitParams(preferences)) {
						String serverInitParams = preferences.getString(PREF_SERVER_INIT_PARAMS, null);
						// The stored string comes from initializeHandler's initParams, built as
						// domainId + "|" + adServerUrl, so it holds two tokens.
						tokens = serverInitParams.split("\\|");
						String initParams = tokens[0] + "|" + tokens[1];
						domainId = tokens[0];
						adServerUrl = tokens[1];
						adParams.domainId = domainId;
						adParams.adServerUrl = adServerUrl;
						setAdParams(adParams);
						isServerParam = true;
					}
				}
			} else {
				// With no server parameter for this network, only previously stored server params
				// can initialize the SDK; if none are stored, nothing is initialized.
				yumeInitParams = preferences.getString(PREF_SERVER_INIT_PARAMS, null);
				if (yumeInitParams != null) {
					String[] tokens = yumeInitParams.split("\\|");
					String initParams = tokens[0] + "|" + tokens[1];
					domainId = tokens[0];
					adServerUrl = tokens[1];
					adParams.domainId = domainId;
					adParams.adServerUrl = adServerUrl;
					setAdParams(adParams);
					isServerParam = true;
				}
			}
			// initializer runs only when some params string was found and an activity exists.
			if (activity != null && yumeInitParams != null) {
				initializer(adParams, activity, isServerParam);
			}
		} catch (Exception e) {
			Logging.log(Log.getStackTraceString(e));
		}
	}

	@Override
	public void notifyAddedToListView(View adView) {
	}

	/**
	 * Display the saved ad
	 */
	@Override
	public boolean displayInterstitial(Activity activity, boolean isXLargeTablet) {
		// Returns true only when the SDK had an ad and ShowAd did not throw.
		Logging.log("YuMe SDK Adapter - displayInterstitial");
		boolean success = false;
		if (activity != null) {

			if (interstitialListener != null) {
				// Points the shared listener at the activity now hosting the ad, since the
				// listener may have been created for an earlier one.
				interstitialListener.updateActivityContext(activity);
			}
			boolean isInternetAvail = AdMarvelUtils.isNetworkAvailable(activity);
			// When there is no network, the ad is closed through the listener, or the activity is
			// finished when no listener exists, and false is returned.
			if (!isInternetAvail) {
				Logging.log("YuMe SDK Adapter - closing ad due to internet unavailability");
				if (interstitialListener != null) {
					interstitialListener.closeInterstitial();
				}
				else {
					activity.finish();
				}
				return success;
			}

			ViewGroup rootLayout = (ViewGroup) activity.getWindow()
					.findViewById(android.R.id.content);

			// A fresh container is made for each display and added on top of the activity's
			// content view.
			adLayout = new FrameLayout(activity);

			calculateStatusBarAndTitleBarHeight(activity);

			if (rootLayout != null) {
				rootLayout.removeView(adLayout);
				rootLayout.addView(adLayout);
			}

			// Runs after addView so the layout already has params from its parent. It stretches
			// the layout to the full display in pixels, for example 1080x1920.
			resizeAdLayout(activity);

			try {
				// With no ad available, false is returned and the empty layout stays attached.
				if (yumeSdk != null && yumeSdk.YuMeSDK_IsAdAvailable()) {
					yumeSdk.YuMeSDK_ShowAd(adLayout);
					// The orientation lock is applied after ShowAd, and the layout is resized
					// again for the dimensions that follow the rotation.
					if (orientation != null) {
						if (orientation.equalsIgnoreCase("Portrait")) {
							activity.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							resizeAdLayout(activity);
						} else if (orientation.equalsIgnoreCase("Landscape")) {
							activity.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

							resizeAdLayout(activity);
						}
					}
					success = true;
				}
			} catch (YuMeException e) {
				Logging.log(e.getMessage());
				success = false;
			} catch (Exception e) {
				Logging.log(e.getMessage());
				success = false;
			}
		}
		return success;
	}

	@Override
	public void handleNotice() {
	}

	@Override
	public void handleImpression() {
	}

	@Override
	public void handleClick(View view) {
	}

	@Override
	public void handleConfigChanges(Activity activity, Configuration configuration) {

		// A locked orientation from the ad response takes priority over the new configuration and
		// is re-applied on each change.
		Logging.log("YuMe Adapter - handleConfigChanges");
		if (orientation != null && orientation.equalsIgnoreCase("Portrait")
				&& activity != null) {
			activity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			resizeAdLayout(activity);
		} else if (orientation != null
				&& orientation.equalsIgnoreCase("Landscape") && activity != null) {
			activity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			resizeAdLayout(activity);
		} else if (configuration != null) {

			switch (configuration.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				Logging.log(
						"Yume Adapter : handleConfigChanges : ORIENTATION_LANDSCAPE");

				resizeAdLayout(activity);
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				Logging.log(
						"Yume Adapter : handleConfigChanges : ORIENTATION_PORTRAIT");

				resizeAdLayout(activity);
				break;

			case Configuration.ORIENTATION_SQUARE:
				Logging.log(
						"Yume Adapter : handleConfigChanges : ORIENTATION_SQUARE");
				break;

			case Configuration.ORIENTATION_UNDEFINED:
				Logging.log(
						"Yume Adapter : handleConfigChanges : ORIENTATION_UNDEFINED");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Stops current ad
	 */
	@Override
	public void pause(Activity activity, View adView) {
		// Skipped while back-key handling runs, so the SDK's own back-key flow is not interrupted
		// by a stop.
		if (!backKeyInProgress) {
			// If the SDK was never created, the resulting exception is caught by the generic
			// handler and only logged.
			try {
				yumeSdk.YuMeSDK_StopAd();
			} catch (YuMeException e) {
				Logging.log(e.getMessage());
			} catch (Exception e) {
				Logging.log(e.getMessage());
			}
		}
	}

	/**
	 * Handle back key Press
	 */
	@Override
	public void handleBackKeyPressed(Activity activity) {
		// Set for the duration of the SDK call so that any pause arriving during back-key handling
		// skips its stop.
		backKeyInProgress = true;
		try {
			yumeSdk.YuMeSDK_BackKeyPressed();
		} catch (YuMeException e) {
			Logging.log(e.getMessage());
		} catch (Exception e) {
			Logging.log(e.getMessage());
		}
		// Reached even when the SDK call throws, because both exception types are caught above, so
		// the flag never stays set.
		backKeyInProgress = false;
	}

	@Override
	public void resume(Activity activity, View adView) {
	}

	@Override
	public void start(Activity activity, View adView) {
	}

	@Override
	public void stop(Activity activity, View adView) {
	}

	@Override
	public void cleanupView(View adView) {
	}

	@Override
	public void create(Activity activity) {
	}

	/**
	 * Gets the Admarvel adapter version
	 */
	@Override
	public String getAdapterVersion() {
		return YuMeAdapterVersion.VERSION;
	}

	/**
	 * Gets the YuMe version
	 */
	@Override
	public String getAdNetworkSDKVersion() {
		// Creates the shared SDK instance if absent, so later init calls reuse it. Returns null if
		// getting the version throws.
		String sdkVersion = null;
		try {
			if (yumeSdk == null) {
				yumeSdk = new YuMeSDKInterfaceImpl();
			}
			sdkVersion = yumeSdk.YuMeSDK_GetVersion();

		} catch (YuMeException e) {
			Logging.log("YuMe Adapter : " + e.getMessage());

		} catch (Exception e) {
		}
		return sdkVersion;
	}

	/**
	 * Returns version information about the adapter
	 *
	 * @return : Send back the AdMarvel adapter versions and the Ad Network SDK version info
	 */
	@Override
	public String getAdnetworkSDKVersionInfo() {
		// Reports the adapter version, the SDK version and getAdNetworkSDKDate()'s string in one
		// line, separated by semicolons.
		return "admarvel_version: " + YuMeAdapterVersion.VERSION
				+ "; yume_sdk_version: " + this.getAdNetworkSDKVersion()
				+ "; date: " + this.getAdNetworkSDKDate();
	}

	/**
	 * Reads the YuMe settings from the ad response
	 */
	@Override
	public AdMarvelAd loadAd(AdMarvelAd adMarvelAd,
			AdMarvelXMLReader adMarvelXMLReader) {

		// Each call overwrites the domain, URL, orientation and all six setting fields from the
		// response attributes, whatever earlier calls or initialize stored.
		Logging.log("YuMe SDK Adapter - loadAd");

		AdMarvelXMLElement element = adMarvelXMLReader.getParsedXMLData();

		domainId = element.getAttributes().get("domainid");
		adServerUrl = element.getAttributes().get("serverurl");

		adBlockTypeSetting = element.getAttributes().get("adblocktype");
		adTimeoutSetting = element.getAttributes().get("adtimeout");
		videoTimeoutSetting = element.getAttributes().get("videotimeout");
		sdkUsageModeSetting = element.getAttributes().get("sdkusagemode");
		storageModeSetting = element.getAttributes().get("storagemode");
		storageSizeSetting = element.getAttributes().get("storagesize");

		orientation = element.getAttributes().get("orientation");

		String ttlString = element.getAttributes().get("avail_ttl");
		if (ttlString != null && ttlString.length() > 0) {
			avail_ttl = ttlString;
		}

		// Both domainid and serverurl must be non-empty; otherwise the ad is marked as an error
		// with code 306.
		if (domainId != null && domainId.length() > 0 && adServerUrl != null
				&& adServerUrl.length() > 0) {
			adMarvelAd.setAppId(domainId);
			Activity activity = null;
			if (activityRef != null) {
				activity = (Activity) activityRef.get();
			}

			if (activity != null) {
				// The init work is posted as a UiThreadAdInitializer to the activity saved by
				// initialize.
				activity.runOnUiThread(new UiThreadAdInitializer(this,
						activity));
			} else if (!clientInitialized && !serverInitialized) {
				Logging.log(
						"YuMe : Load Ad - Activity context not found.");
			}
		} else {
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK YuMe AppId");
		}

		return adMarvelAd;
	}

	/**
	 * Set by requestIntersitialNewAd before initializeHandler runs, so a listener created during
	 * that init receives this request's GUID.
	 */
	private String webViewGuid = null;

	/**
	 * Initializes the SDK when needed and reports whether an interstitial ad is available
	 */
	@Override
	public void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener listener, Context context,
			AdMarvelAd adMarvelAd, Map adMarvelAdapterConfiguration,
			int adWidth, int adHeight, String webViewGuid) {

		Logging.log("YuMe Adapter : requestIntersitialNewAd");

		if ((context != null) && (context instanceof Activity)) {
			// Passes on the avail_ttl kept from the latest loadAd, which may be null if no
			// response carried one.
			AdMarvelUtils.updateTTlValueFromAdapter(
					AdMarvelUtils.SDKAdNetwork.YUME, context, avail_ttl);
			this.webViewGuid = webViewGuid;
			Activity activity = (Activity) context;

			if (activity != null && adMarvelAd != null
					&& adMarvelAd.getAppId() != null) {
				YuMeAdParams adParams = new YuMeAdParams();
				adParams.domainId = adMarvelAd.getAppId();
				if (adServerUrl != null) {
					adParams.adServerUrl = adServerUrl;
				}

				setAdParams(adParams);

				// The init key uses the domainId and adServerUrl fields, set by loadAd or
				// initialize, not the ad's app id.
				String initParams = domainId + "|" + adServerUrl;
				boolean alreadyInitialized = initializeHandler(initParams, activity);

				// A freshly started init cannot have an ad ready yet, so this request fails with
				// code 205 and availability is checked on a later request.
				if (!alreadyInitialized) {
					Logging.log("YuMe Initalized with pub id - " + initParams);
					listener.onFailedToReceiveInterstitialAd(
							AdMarvelUtils.SDKAdNetwork.YUME,
							adMarvelAd.getAppId(),
							205,
							AdMarvelUtils.getErrorReason(205),
							adMarvelAd);
					Logging.log(
							"YuMe Adapter : onFailedToReceiveInterstitialAd");
					return;
				}
			}
		} else if (!clientInitialized && !serverInitialized) {
			Logging.log(
					"YuMe : requestIntersitialNewAd - Activity context not found.");
			listener.onFailedToReceiveInterstitialAd(
					AdMarvelUtils.SDKAdNetwork.YUME, adMarvelAd.getAppId(),
					205,
					AdMarvelUtils.getErrorReason(205),
					adMarvelAd);
			Logging.log(
					"YuMe Adapter : onFailedToReceiveInterstitialAd");
			return;
		}

		if (adMarvelAd != null) {

			if (interstitialListener != null) {
				// Hands this request's listener, ad and GUID to the shared listener so later SDK
				// callbacks go to the current request.
				interstitialListener.updateListener(listener, adMarvelAd,
						context, webViewGuid);
			}
			boolean isAdAvailable = false;
			try {
				// Every failure path, including "no ad" and SDK exceptions, reports code 205 to
				// the caller's listener.
				isAdAvailable = yumeSdk.YuMeSDK_IsAdAvailable();

				if (isAdAvailable) {
					interstitialListener.onReceiveAd();
				} else {
					listener.onFailedToReceiveInterstitialAd(
							AdMarvelUtils.SDKAdNetwork.YUME,
							adMarvelAd.getAppId(),
							205,
							AdMarvelUtils.getErrorReason(205),
							adMarvelAd);
					Logging.log("YuMe Adapter : Ad is not ready");
				}

			} catch (YuMeException e) {
				Logging.log(e.getMessage());
				listener.onFailedToReceiveInterstitialAd(
						AdMarvelUtils.SDKAdNetwork.YUME,
						adMarvelAd.getAppId(),
						205,
						AdMarvelUtils.getErrorReason(205),
						adMarvelAd);
				Logging.log("YuMe Adapter : Ad is not ready");
			} catch (Exception e) {
				Logging.log(e.getMessage());
				listener.onFailedToReceiveInterstitialAd(
						AdMarvelUtils.SDKAdNetwork.YUME,
						adMarvelAd.getAppId(),
						205,
						AdMarvelUtils.getErrorReason(205),
						adMarvelAd);
				Logging.log("YuMe Adapter : Ad is not ready");
			}

		}

	}

	/**
	 * Checks to see if an ad is available
	 */
	@Override
	public int getAdAvailablityStatus(String appID, Context context) {
		// Ignores both arguments, because availability is tracked by the single shared SDK
		// instance.
		return getAdAvailablityStatus();
	}

	@Override
	public int getAdAvailablityStatus() {
		// Returns 0 when an ad is ready, 2 when the SDK is initialized but has no ad or throws,
		// and 1 when neither init flag is set.
		if (clientInitialized || serverInitialized) {
			try {
				boolean isAdAvailable = yumeSdk.YuMeSDK_IsAdAvailable();
				if (isAdAvailable) {
					return 0;
				}
			} catch (YuMeException e) {
				Logging.log(e.getMessage());
			} catch (Exception e) {
				Logging.log(e.getMessage());
			}
			return 2;
		}
		return 1;
	}

	/**
	 * Sizes the ad layout to the full display in pixels, without subtracting barsHeight. It does
	 * nothing before displayInterstitial has created the layout.
	 */
	void resizeAdLayout(Activity activity) {
		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();

			DisplayMetrics dm =  new DisplayMetrics();
			display.getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			if (adLayout != null) {
				ViewGroup.LayoutParams params = adLayout.getLayoutParams();
				// The params are null only if the layout has not been added to a parent yet.
				if (params == null) {
					params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
				} else {
					params.width = screenWidth;
					params.height = screenHeight;
				}

				adLayout.setLayoutParams(params);

				Logging.log("YuME adapter: resizeAdLayout: Resizing FLayout: "+
						"Width: "+ adLayout.getLayoutParams().width+
						", Height: "+adLayout.getLayoutParams().height);

			}
		}
	}

	@Override
	protected void forceCloseFullScreenAd(Activity activity) {
	}

	/**
	 * The native and banner entry points return null and the view registration hooks do nothing,
	 * so requestIntersitialNewAd and displayInterstitial are the only paths that serve ads.
	 */
	@Override
	public Object loadNativeAd(AdMarvelNativeAd adMarvelNativeAd, AdMarvelXMLReader adMarvelXmlReader) {
		return null;
	}

	@Override
	public void registerViewForInteraction(View view) {
	}

	@Override
	public void registerViewForInteraction(View[] view) {
	}

	@Override
	public Object requestNativeAd(AdMarvelAdapterListener adapterListener, AdMarvelNativeAd adMarvelNativeAd) {
		return null;
	}

	@Override
	public void unregisterView() {
	}

	@Override
	public View requestNewAd(AdMarvelAdapterListener adapterListener,
							 Context context, AdMarvelAd marvelAd, Map networkSettings, int width, int height) {
		return null;
	}
}
