/*
 * Bridges the Tapjoy offer SDK to native code. It connects on construction and runs offer display
 * and the pause and destroy events on the UI thread. It also collects earned point amounts.
 * Amounts reported by the SDK callback are queued in incomes, and checkForEarnings must be polled
 * to hand each queued amount to the native earn method and then request a fresh point total.
 */
package com.zaldelix.zframework.ads.tapjoy;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.zaldelix.zframework.ZLifecycle;

import java.util.Vector;

public class TapJoyClient implements ZLifecycle, TapjoyEarnedPointsNotifier, TapjoyNotifier, TapjoySpendPointsNotifier {

    public Vector<Float> incomes = new Vector<Float>();

    protected Activity activity;

    /**
     * API
     */
    public TapJoyClient(Activity pActivity) {
        activity = pActivity;
         	
	    // Initialize Tapjoy Connect
        TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(), 
        		"YOUR_TAPJOY_APP_ID", 
        		"YOUR_TAPJOY_SECRET_KEY");
		// Registering this as the earned-points notifier routes awards into earnedTapPoints.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this); // set for earnedTapPoints
		TapjoyConnect.getTapjoyConnectInstance().cacheVideos();  
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);  
    }
    
    public void showOffers() {
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread; any SDK exception is printed and swallowed rather than
				// thrown to the caller.
				try {
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
    	});
    }
    
    /**
     * ZLifecycle
     */
    @Override
	public void zOnDestroy() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
    	});
	}
    
    @Override
	public void zOnPause() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TapjoyConnect.getTapjoyConnectInstance().appPause();
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
    	});
    }

	@Override
	public void zOnResume() {
		
	}
    
    /**
     * Activity Listener Bridge
     */
    public void checkForEarnings() {
        synchronized (incomes) {
             // Drains newest first while holding the lock, so amounts queued as [5, 10] reach earn
             // as 10 then 5, and none are added during the drain.
             while (incomes.size() > 0) {
            	 earn(incomes.lastElement());
            	 incomes.remove(incomes.size() - 1);
             }
        }
        
        // Captured in the Runnable below, where this would refer to the Runnable rather than the
        // client.
        TapJoyClient client = this;
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TapjoyConnect.getTapjoyConnectInstance().getTapPoints(client);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
    	});
    }
    
    /**
     * Communication Bridge
     */
    public native void earn(float value);
    
	/**
	 * TapJoy Interface
	 */
	
	@Override
	public void earnedTapPoints(int amount) {
		// Only queues the amount; it reaches native code on the next checkForEarnings call.
		synchronized (incomes) { incomes.add((float)amount); }		
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Unused
	}
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		// Unused
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) {
		// Unused
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		// Unused
	}
}
