/*
 * Wraps an already loaded PublisherAdView as a regular banner of the AndroidRegularBanner base.
 * Show, hide and destroy go to the base together with the view. The object registers on the event
 * bus when built and unregisters on destroy, and in between the game activity's pause and resume
 * reach the view. Destroying removes and frees the view on the UI thread and sets it to null,
 * after which the lifecycle handlers do nothing. Clicks come in through the ad listener's
 * onAdOpened.
 */
package com.ixvotix.dfp.regularbanner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.regularbanner.AndroidRegularBanner;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import org.greenrobot.eventbus.Subscribe;

public class DfpRegularBanner extends AndroidRegularBanner {
	private static final String TAG = "DfpBanner(Java)";
	
	private PublisherAdView m_view;
	
	
	public DfpRegularBanner(ZAdContext context, PublisherAdView publisherAdView) {
		super(context);
		
		m_view = publisherAdView;
		// Layout params come from the base before the view is shown, so showBanner can add the
		// view as it is.
		m_view.setLayoutParams(getLayoutParams());
		
		// Registers for the activity lifecycle events below; the matching unregister is in
		// destroyBanner, which onDestroy also reaches.
		ServiceLocator.getInstance().getEventBus().register(this);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_view.setAdListener(new DfpAdListener());
			}
		});
	}
	
	public void showBanner() {
		ZLog.info(TAG, "show");
		super.showBanner(m_view);
	}
	public void hideBanner() {
		ZLog.info(TAG, "hide");
		super.hideBanner(m_view);
	}
	
	@Override
	public void destroyBanner() {
		ZLog.info(TAG, "destroy");
		super.destroyBanner();
		ServiceLocator.getInstance().getEventBus().unregister(this);
		
		runOnUiThread(new Runnable() {
			public void run() {
				// The null check makes a second destroy do nothing, for example when onDestroy and
				// a direct destroyBanner both run.
				if (m_view != null) {
					removeView(m_view);
					m_view.destroy();
					m_view = null;
				}
			}
		});
	}
	
	@Subscribe
	public void onPause(GameActivityOnPauseCalled message) {
		if (m_view != null) {
			m_view.pause();
		}
	}
	
	@Subscribe
	public void onResume(GameActivityOnResumeCalled message) {
		if (m_view != null) {
			m_view.resume();
		}
	}
	
	@Subscribe
	public void onDestroy(GameActivityOnDestroyCalled message) {
		ServiceLocator.getInstance().getEventBus().unregister(this);
		destroyBanner();
	}

	@Override
    protected native void nativeOnClick();

	/**
	 * Counts the ad being opened as a click and passes it to the inherited onClick, which leads to
	 * the native nativeOnClick.
	 */
	private class DfpAdListener extends AdListener {
		@Override
		public void onAdOpened() {
			ZLog.info(TAG, "Click!");
			onClick();
		}
	}
}
