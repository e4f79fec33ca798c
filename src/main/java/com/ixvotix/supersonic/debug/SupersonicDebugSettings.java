package com.ixvotix.supersonic.debug;

import com.ixvotix.core.debug.AdNetworkDebugSettings;

/**
 * The debug settings for IronSource
 */
public class SupersonicDebugSettings extends AdNetworkDebugSettings
{
	// Private Members
	private static final SupersonicDebugSettings s_instance = new SupersonicDebugSettings();
	
	// Getters
	/**
	 * Accessor for the singleton.
	 */
	public static SupersonicDebugSettings instance()
	{
		// The single instance is created eagerly when the class loads, so this never returns null.
		return s_instance;
	}

	/**
	 * Static access to the isFormatEnabled method.
	 */
	public static boolean isFormatEnabled(int format)
	{
		// The int is converted with AdFormat.fromInt, so callers pass the same integer codes that
		// the native side uses for formats.
		return s_instance.isFormatEnabled(AdFormat.fromInt(format));
	}
	
	public static boolean isFormatLoading(int format) {
		return s_instance.isFormatLoading(AdFormat.fromInt(format));
	}

	// Setters
	/**
	 * Static access to the setFormatEnabled method.
	 */
	public static void setFormatEnabled(int format, boolean enabled)
	{
		s_instance.setFormatEnabled(AdFormat.fromInt(format), enabled);
	}
	
	/**
	 * Mirrors setFormatEnabled but sets the loading flag for the format.
	 */
	public static void setFormatLoading(int format, boolean loading) {
		s_instance.setFormatLoading(AdFormat.fromInt(format), loading);
	}
}
