/*
 * Connects OneSignal push notifications to native code that runs on a GLSurfaceView's thread.
 * initialize registers a handler, and each opened notification goes through
 * notifyAboutNotification. That method queues a call to the native onNotificationReceived on the
 * view's GL thread. If queueing throws NullPointerException, it retries on the main looper after
 * 100 ms and repeats until queueing succeeds. Tag and subscription calls pass straight through to
 * OneSignal.
 */
package com.zaldelix.ctrtt.pushes;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.zaldelix.zframework.utils.ZLog;

import org.json.JSONObject;

public class ZPushManagerOneSignal implements ZPushManagerInterface {

	private class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
		@Override
		public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
			ZLog.d("PushManager", "OneSignal notification was opened");
			notifyAboutNotification(message, additionalData, isActive);
		}
	}
	
	/**
	 * Events are queued on this view so that native callbacks run on its GL thread instead of the
	 * caller's thread.
	 */
	private final GLSurfaceView m_view;
	private final Activity m_activity;
	
	public ZPushManagerOneSignal(Activity activity, GLSurfaceView view) {
		m_view = view;
		m_activity = activity;
	}

	@Override
	public void initialize(Context context) {
		ZLog.d("PushManager", "Initialize One signal manager");
		// The handler set here is this class's only entry point for opened notifications.
		OneSignal.startInit(m_activity).setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler()).b(true).init();
		OneSignal.d(false);
	}
	
	@Override
	public void setTagValue(String name, String value) {
		OneSignal.sendTag(name, value);
	}

	@Override
	public void setTags(String tagsJSON) {
		OneSignal.sendTags(tagsJSON);
	}
	
	@Override
	public void enableNotifications(boolean enabled) {
		OneSignal.setSubscription(enabled);
	}
	
	private void notifyAboutNotification(final String message, final JSONObject additionalData, final boolean isActive) 
	{
		try {
			m_view.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Only the additional data is forwarded; the message text is dropped. A push
					// without additional data gives an empty object.
					onNotificationReceived(additionalData != null ? additionalData.toString() : "{}", isActive);
				}
			});
		} catch(NullPointerException e) {
			ZLog.w("PushManager", "Couldn't apply push notification, will try again after a small delay...");

			// The retry runs on the main looper, so the delivering thread needs none.
			Handler handler = new Handler(Looper.getMainLooper());
			// The retry calls notifyAboutNotification again with the same final arguments, so each
			// repeated failure schedules another retry 100 ms later.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyAboutNotification(message, additionalData, isActive);
				}
			}, 100);
		}
	}

	native private void onNotificationReceived(String message, boolean isActive);


}
