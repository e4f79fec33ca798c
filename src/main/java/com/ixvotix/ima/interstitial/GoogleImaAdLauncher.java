/*
 * Starts GoogleImaAdActivity for a player, but only when the activity's slot is free, the player
 * is not null and there is a current activity. The player is placed in the slot before the start
 * is posted to the UI thread. The return value says whether the launch was scheduled.
 */
package com.ixvotix.ima.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.zf.ServiceLocator;

public class GoogleImaAdLauncher {
	public static final int PLAY_AD_REQUEST = 1;
	
	
	public static boolean playAd(GoogleImaAdPlayer player) {
		final Activity activity = ServiceLocator.getInstance().getActivity();
		
		if (!GoogleImaAdActivity.isPlayerBusy() && player != null && activity != null) {
			GoogleImaAdActivity.prepareVideoPlayer(player);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					Intent intent = new Intent().setClass(activity, GoogleImaAdActivity.class);
					activity.startActivityForResult(intent, PLAY_AD_REQUEST);					
				}
			});
			
			return true;
		}		
		return false;
	}
}
