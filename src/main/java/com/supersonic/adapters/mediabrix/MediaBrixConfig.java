/*
 * Reads MediaBrix settings from the provider settings held by the base class and declares the keys
 * its validation requires or accepts. appId, baseUrl and the rewarded zone come from settings b(),
 * while the interstitial zone comes from d() under the same "zone" key. Mandatory values pass
 * through validateNonEmptyString, and any exception while reading or checking a key is reported to
 * the error handler as an error for that key.
 */
package com.supersonic.adapters.mediabrix;

import com.supersonic.b.a.a_2;
import com.supersonic.b.a.c;
import com.supersonic.b.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaBrixConfig extends a_2 {
	/** The Constant PROVIDER_NAME. */
	private static final String PROVIDER_NAME = "MediaBrix";

	private static final String APP_ID = "appId";
	private static final String BASE_URL = "baseUrl";
	private static final String ZONE = "zone";

	
	MediaBrixConfig() {
		super(PROVIDER_NAME);
	}

	public String getAppId() {
		// optString returns an empty string, not null, when the key is absent.
		return mProviderSettings.b().optString(APP_ID);
	}
	
	public String getBaseUrl() {
		return mProviderSettings.b().optString(BASE_URL);
	}

    public String getRVZone() {
    	return mProviderSettings.b().optString(ZONE);
    }
    
    public String getISZone() {
    	return mProviderSettings.d().optString(ZONE);
    }
    
	/**
	 * These getters are package-private pass-throughs to the base class limits, used by the
	 * adapter.
	 */
	int getMaxVideos() {
		return super.getMaxVideosToPresent();
	}
	
	int getMaxRVAdsPerIteration() {
		return super.getMaxRVAdsPerIterationToPresent();
	}
	
	int getMaxISAdsPerIteration() {
		return super.getMaxISAdsPerIterationToPresent();
	}
	
	

	@Override
	protected void adapterPostValidation(JSONObject originalSettings, c programErrorHandler) { }

	@Override
	protected ArrayList<String> initializeMandatoryFields() {
		ArrayList<String> fields = new ArrayList<String>();
		fields.add(APP_ID);
		fields.add(BASE_URL);
		fields.add(ZONE);	
		return fields;
	}

	@Override
	protected ArrayList<String> initializeOptionalFields() {
		ArrayList<String> fields = new ArrayList<String>();
		// Only maxAdsPerSession gets a value check; the other optional keys are listed but not
		// examined.
		fields.add("maxAdsPerSession");
		fields.add("maxAdsPerIteration");
		fields.add("requestUrl");
		return fields;
	}

	@Override
	protected void validateOptionalField(JSONObject result, String key, c programErrorHandler) {
		try {
			if ("maxAdsPerSession".equals(key)) {
				// getInt throws when the value can't be read as an int, which the catch reports as
				// an error for this key.
				validateMaxVideos(result.getInt(key), programErrorHandler);
			}
		} catch (Throwable e) {
			programErrorHandler.a(b_2.b(key, PROVIDER_NAME, null));
		}
	}

	@Override
	protected void validateMandatoryField(JSONObject result, String key, c programErrorHandler) {
		try {
			// The cast throws for a non-string value such as a number, and the catch below reports
			// that as an error for this key.
			String value = (String) result.get(key);
			if (APP_ID.equals(key)) {
				validateAppId(value, programErrorHandler);
			} else if (BASE_URL.equals(key)) {
				validateBaseUrl(value, programErrorHandler);
			}else if (ZONE.equals(key)) {
				validateZone(value, programErrorHandler);
			} 
			
		} catch (Throwable e) {
			programErrorHandler.a(b_2.b(key, PROVIDER_NAME, null));
		}
	}

	private void validateAppId(String appId, c programErrorHandler) {
		  validateNonEmptyString(APP_ID, appId, programErrorHandler);
	}
	
	private void validateBaseUrl(String baseUrl, c programErrorHandler) {
		  validateNonEmptyString(BASE_URL, baseUrl, programErrorHandler);
	}
	private void validateZone(String zone, c programErrorHandler) {
		  validateNonEmptyString(ZONE, zone, programErrorHandler);
	}	

}
