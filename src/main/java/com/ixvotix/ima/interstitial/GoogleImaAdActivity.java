/*
 * A full-screen activity that plays one GoogleImaAdPlayer handed over through a static slot.
 * onCreate shows the player's view and adds a callback that finishes the activity when the ad ends
 * or fails. Pause and resume are passed on to playback. onDestroy removes the callback and empties
 * the slot, which frees it for the next ad. The back key and search are swallowed, so the ad can
 * only be left by ending.
 */
package com.ixvotix.ima.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.zf3.core.ZLog;

public class GoogleImaAdActivity extends Activity {
	private static final String TAG = "GoogleImaAdActivity";
	
	/**
	 * A non-null value means busy. The field is static, so only one ad can play at a time across
	 * all instances.
	 */
	private static GoogleImaAdPlayer s_adPlayer = null;
	private final GoogleImaPlayerListener m_listener = new GoogleImaPlayerListener();
	
	
	public static boolean isPlayerBusy() {
		return (s_adPlayer != null);
	}
	
	public static void prepareVideoPlayer(GoogleImaAdPlayer player) {
		if (!isPlayerBusy()) {
			s_adPlayer = player;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
	    super.onCreate(savedInstanceState);
	    	    
	    if (s_adPlayer != null) {
	    	setContentView(s_adPlayer.getAdView());
	    	s_adPlayer.addCallback(m_listener);
	    }
	}
	
	@Override
	public void onPause() {
		if (s_adPlayer != null) {
			s_adPlayer.pauseAd();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if (s_adPlayer != null) {
			s_adPlayer.resumeAd();
		}
	}
	
	@Override
	public void onDestroy() {
		ZLog.debug(TAG, "Destroying Google IMA ad activity...");
		
		if (s_adPlayer != null) {
			s_adPlayer.removeCallback(m_listener);
		}
		// Cleared even when it was already null, so isPlayerBusy returns false once the activity
		// is gone.
		s_adPlayer = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onSearchRequested() {return false;}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        // Returning true uses up the back key, so the user cannot leave the ad early.
	        case KeyEvent.KEYCODE_BACK:
	        	return true;
	        default:
	            return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override 
	public void onBackPressed() {}
	
	
	class GoogleImaPlayerListener implements VideoAdPlayer.VideoAdPlayerCallback {
		@Override public void onPlay() {}
		@Override public void onVolumeChanged(int percentage) {}
		@Override public void onPause() {}
		@Override public void onResume() {}
		@Override
		public void onEnded() {
			finish();
		}
		@Override public void onError() {
			finish();
		}		
	}
}
