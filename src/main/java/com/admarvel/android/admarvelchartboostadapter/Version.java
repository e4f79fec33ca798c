package com.admarvel.android.admarvelchartboostadapter;

/**
 * Version of this AdMarvel third-party adapter.
 */
class Version {

	/**
	 * Adapter version string for this Chartboost adapter.
	 */
	static String ADAPTER_VERSION = "2.8.0";
}
