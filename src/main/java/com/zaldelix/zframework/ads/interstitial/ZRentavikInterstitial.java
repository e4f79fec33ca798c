/*
 * Wraps a Rentavik interstitial ad in the framework's ZAdInterstitial interface. setup must run
 * first: on the UI thread it builds the RentavikInterstitial, picks a zone from the COPPA
 * preferences, and registers this object as the ad's listener. show and isAvailable check for a
 * cached ad. The fullscreen present and dismiss callbacks are forwarded to the view's GL thread.
 */
package com.zaldelix.zframework.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.rentavik.lib.conveniencelayer.RentavikBaseAd;
import com.rentavik.lib.conveniencelayer.RentavikInterstitial;
import com.rentavik.lib.conveniencelayer.IRentavikListener;
import com.rentavik.lib.conveniencelayer.events.AdCacheEvent;
import com.rentavik.lib.conveniencelayer.events.AdClickEvent;
import com.rentavik.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdFailEvent;
import com.rentavik.lib.conveniencelayer.events.AdHideEvent;
import com.rentavik.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.rentavik.lib.conveniencelayer.events.AdShowEvent;
import com.zaldelix.zframework.ZPreferences;
import com.zaldelix.zframework.utils.ZLog;

public class ZRentavikInterstitial extends ZAdInterstitial implements IRentavikListener {
	private static final String TAG = "RentavikInterstitial";

	protected ZPreferences preferences;
	private final GLSurfaceView view;
	
	protected RentavikInterstitial interstitial = null;
	protected boolean precached = false;
	
	public ZRentavikInterstitial(Activity activity, ZPreferences prefs, GLSurfaceView view) {
		// Bit mask of the ad kinds this wrapper serves. show tests it with a bitwise AND, so a
		// requested kind of 3 matches, while isAvailable(int) accepts only exactly 1.
		kind = 1;
		this.activity = activity;
		this.view = view;
		preferences = prefs;
	}
	
	@Override
	public String name() {
		return "rentavik";
	}
	
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void setup() {
		// RentavikInterstitial is created on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String zoneID = "";
				String appVersion = "release";
				if (appVersion.startsWith("debug")) {
					zoneID = "YOUR_RENTAVIK_DEBUG_ZONE_ID";
				} else {
					// The unrestricted zone is used only when the COPPA prompt has been shown and
					// the user is not marked restricted; otherwise, including before the prompt,
					// the restricted zone is used.
					if (preferences.getBooleanForKey("PREFS_COPPA_SHOWED") &&
							!preferences.getBooleanForKey("PREFS_COPPA_RESTRICTED")) {
						zoneID = "YOUR_RENTAVIK_ZONE_ID";
					} else {
						zoneID = "YOUR_RENTAVIK_RESTRICTED_ZONE_ID";
					}
				}

				// The field stays null until this UI-thread runnable has run, so isAvailable(int)
				// reports false until then.
				interstitial = new RentavikInterstitial(activity, zoneID, "interstitial", true);
				interstitial.addRentavikListener(ZRentavikInterstitial.this);
			}
		});
	}
	
	@Override
	public boolean show(int kind, boolean mute) {
		if ((this.kind & kind) != 0) {
			// The ad is shown later on the UI thread, and only if one is cached; the method
			// returns false without waiting.
			activity.runOnUiThread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if(interstitial.hasCachedAd())
					{
						interstitial.showAd();
					}
				}
			});
		}
		return false;
	}
	
	@Override
	public boolean isAvailable(int kind) {
		// Unlike isAvailable() below, which always returns true, this requires that setup has
		// finished and an ad is cached.
		return ((kind == 1) && (interstitial != null) && interstitial.hasCachedAd());
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}

	// Track when the cache event occurred
	@Override
	public void onCache(RentavikBaseAd baseAd, AdCacheEvent adEvent) {
		ZLog.d(TAG, "onCache()");
	}

	@Override
	public void onClick(RentavikBaseAd baseAd, AdClickEvent adEvent) {
		ZLog.d(TAG, "onClick()");
	}

	@Override
	public void onDismissFullscreen(RentavikBaseAd baseAd, AdDismissFullscreenEvent adEvent) {
		ZLog.d(TAG, "onDismissFullscreen()");
		// queueEvent runs the resume step and the native dismiss notification on the view's GL
		// renderer thread instead of the callback's thread.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				doResumeAfterShow();
				nativeOnDismiss(kind);
			}
		});
	}

	// Track when the fail event occurred
	@Override
	public void onFail(RentavikBaseAd baseAd, AdFailEvent adEvent) {
		ZLog.d(TAG, "onFail()");
	}

	// Track when the hide event occurred
	@Override
	public void onHide(RentavikBaseAd baseAd, AdHideEvent adEvent) {
		ZLog.d(TAG, "onHide()");
	}

	@Override
	public void onPresentFullscreen(RentavikBaseAd baseAd, AdPresentFullscreenEvent adEvent) {
		ZLog.d(TAG, "onPresentFullscreen()");
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPresent(kind);
			}
		});
	}

	// Track when the show event occurred
	@Override
	public void onShow(RentavikBaseAd baseAd, AdShowEvent adEvent) {
		ZLog.d(TAG, "onShow()");
	}
}
