/*
 * An application built on MultiDexApplication that adds no startup work and logs a warning when
 * memory is low.
 */
package com.zaldelix.zframework;

import androidx.multidex.MultiDexApplication;

import com.zaldelix.zframework.utils.ZLog;

public class ZApplication extends MultiDexApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onLowMemory()
	{
		ZLog.i("ZApplication", "WARNING: MEMORY IS LOW");
	}
}
