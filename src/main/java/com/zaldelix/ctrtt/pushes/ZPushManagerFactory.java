/*
 * Builds a push manager for callers, and each call returns a new OneSignal-backed instance tied to
 * the given activity and view.
 */
package com.zaldelix.ctrtt.pushes;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zaldelix.zframework.utils.ZLog;

public class ZPushManagerFactory {

	public static ZPushManagerInterface createManager(Activity activity, GLSurfaceView view) {
		ZLog.d("PushManager", "create One signal Manager");
		return new ZPushManagerOneSignal(activity, view);
	}
	
}
