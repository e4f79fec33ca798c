/*
 * Offers one shared GoogleImaDebugSettings through static methods that take a format as an int.
 * Each method turns the int into an AdFormat with AdFormat.fromInt and forwards it to the
 * inherited per-format enabled or loading flag.
 */
package com.ixvotix.ima.debug;

import com.ixvotix.core.debug.AdNetworkDebugSettings;

public class GoogleImaDebugSettings extends AdNetworkDebugSettings {
	/**
	 * Created eagerly when the class loads, so instance() and the static methods always use the
	 * same object.
	 */
	private static final GoogleImaDebugSettings s_instance = new GoogleImaDebugSettings();
	
	public static GoogleImaDebugSettings instance() {
		return s_instance;
	}
	
	public static void setFormatEnabled(int int_format, boolean enable) {
		s_instance.setFormatEnabled(AdFormat.fromInt(int_format), enable);
	}
	
	public static boolean isFormatEnabled(int int_format) {
		return s_instance.isFormatEnabled(AdFormat.fromInt(int_format));
	}
	
	public static void setFormatLoading(int int_format, boolean loading) {
		s_instance.setFormatLoading(AdFormat.fromInt(int_format), loading);
	}
	
	public static boolean isFormatLoading(int int_format) {	
		return s_instance.isFormatLoading(AdFormat.fromInt(int_format));
	}
}
