/*
 * Hosts the shown DraraTix presentation, which the adapter's showRewardedVideo starts. onCreate
 * fetches the adapter singleton, shows the prepared presentation and calls the manager's
 * e(adapter). DraraTix results come back through onActivityResult to processActivityResult and
 * then into the listener methods. A completed offer rewards the stored placement, marks the helper
 * unavailable and prepares the next ad. Cancel and no-content skip the reward. Every path ends in
 * finish().
 */
package com.supersonic.adapters.draratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.supersonic.b.d.i;
import com.supersonic.b.d.j;

/**
 * Host activity that shows the prepared DraraTix presentation and relays its result callbacks to the
 * adapter.
 */
public class MediationHMXActivity extends Activity implements DraraTixHelper.DraraTixListener{

	private DraraTixAdapter adapter;
	/**
	 * Prefix for this activity's log messages.
	 */
	private final String TAG = getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = DraraTixAdapter.getInstance();
		// If startAdapter never ran, this logs at level 3 and closes without showing anything.
		if (adapter == null) {
			j.c().a(i.b_2.NATIVE, TAG + ":onCreate():" + "Please initialize DraraTixAdapter first", 3);
			finish();
		} else {
			// showRewardedVideo starts this activity only when the presentation is non-null.
			adapter.getMxPresentation().show(this);
			adapter.getRewardedVideoManager().e(adapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DraraTix reports offer results through processActivityResult, which calls back into this
		// listener.
		DraraTixHelper.processActivityResult(MediationHMXActivity.this, requestCode, resultCode, data, this);
	}
	
	@Override
	public void onOfferCompleted(Offer offer) {
		j.c().a(i.b_2.INTERNAL, "onOfferCompleted", 1);
		try {
			//Reward user
			com.supersonic.b.e.i placement = adapter.getPlacement();
			adapter.getRewardedVideoManager().a(placement, adapter);
			
			//Continue on regular flow
			adapter.getRewardedVideoManager().f(adapter);
			// A used offer makes the video unavailable until the next prepare reports offers.
			boolean firstTime = adapter.getRewardedVideoHelper().a(false);
			if (firstTime && adapter.getRewardedVideoManager() != null) {
				adapter.getRewardedVideoManager().a(adapter.getRewardedVideoHelper().d(), adapter);
			}
			
			//Load next ad
			runOnUiThread(new Runnable() {
			    public void run() {
			    	adapter.loadNextAd();
			    }
			});
		} catch (Exception e) { }
		// Runs even if a step above throws, because the catch swallows errors.
		finish();
	}

	@Override
	public void onOfferCancelled(Offer offer) {
		j.c().a(i.b_2.INTERNAL, "onOfferCancelled", 1);
		try {
			adapter.getRewardedVideoManager().f(adapter);
			
			boolean firstTime = adapter.getRewardedVideoHelper().a(false);
			if (firstTime && adapter.getRewardedVideoManager() != null) {
				adapter.getRewardedVideoManager().a(adapter.getRewardedVideoHelper().d(), adapter);
			}
		} catch (Exception e) { }

		finish();
	}
	
	@Override
	public void onNoContentAvailable() {
		j.c().a(i.b_2.INTERNAL, "onNoContentAvailable", 1);
		try {
			// Unlike the other callbacks, this marks the helper before calling f and sends false
			// directly instead of d().
			boolean firstTime = adapter.getRewardedVideoHelper().a(false);
			adapter.getRewardedVideoManager().f(adapter);

			if (firstTime) {
				adapter.getRewardedVideoManager().a(false, adapter);
			}
		} catch (Exception e) { }

		finish();
	}

	@Override
	public void onUserOptedOut() {
		j.c().a(i.b_2.INTERNAL, "onUserOptedOut", 1);
		// Opting out only closes the activity; the manager and helper are not told.
		finish();
	}
}
