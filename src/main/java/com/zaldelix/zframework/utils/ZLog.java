/*
 * Wraps android.util.Log so that messages at every level, with or without a Throwable, are written
 * only while the shared ENABLED flag is set. The flag starts false, so nothing is logged until
 * setEnabled(true) is called.
 */
package com.zaldelix.zframework.utils;

import android.util.Log;

public class ZLog {
	/**
	 * Static, so one setEnabled call switches logging for every caller of these methods.
	 */
	protected static boolean ENABLED = false;
	
	public static void d(String tag, String msg) {
		if(ENABLED) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if(ENABLED) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if(ENABLED) {
			Log.i(tag, msg);
		}
	}
	
	public static void setEnabled(boolean enabled) {
		ZLog.ENABLED = enabled;
	}
	
	public static void v(String tag, String msg) {
		if(ENABLED) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if(ENABLED) {
			Log.w(tag, msg);
		}
	}
	
	/**
	 * These overloads apply the same ENABLED check and pass the throwable on to Log along with the
	 * message.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if(ENABLED) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(ENABLED) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(ENABLED) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(ENABLED) {
			Log.v(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(ENABLED) {
			Log.w(tag, msg, tr);
		}
	}
}
