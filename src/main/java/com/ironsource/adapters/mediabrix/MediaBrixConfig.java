/*
 * Supplies MediaBrix settings to the adapter and checks them. The app ID, base URL and rewarded
 * video zone come from the rewarded video settings, and the interstitial zone comes from the
 * interstitial settings. Validation here is stricter than the optString and optInt reads used by
 * the other adapters. It uses get and getInt, so a missing key or a value of the wrong JSON type
 * becomes an error for that key on the callback instead of being converted.
 */
package com.ironsource.adapters.mediabrix;

import com.ironsource.b.a.AdapterConfig;
import com.ironsource.b.a.ValidationCallback;
import com.ironsource.b.h.ValidationErrors;

import java.util.ArrayList;

import org.json.JSONObject;

public class MediaBrixConfig extends AdapterConfig {

    private final static String PROVIDER_NAME = "MediaBrix";

    private final static String APP_ID = "appId";
    private final static String BASE_URL = "baseUrl";
    private final static String ZONE = "zone";

    MediaBrixConfig() {
        super(PROVIDER_NAME);
    }

    // Send in our MediaBrix appId
    public String getAppId() {
        return (mProviderSettings.getRewardedVideoSettings().optString(APP_ID));
    }

    // Send in the base url for  MediaBrix
    public String getBaseUrl() {
        return (mProviderSettings.getRewardedVideoSettings().optString(BASE_URL));
    }

    // Send in our rv zone Id
    public String getRVZone() {
        return (mProviderSettings.getRewardedVideoSettings().optString(ZONE));
    }

    // Send in our IS zone Id
    public String getISZone() {
        // Both formats share the zone key, and only the settings object it is read from differs.
        return (mProviderSettings.getInterstitialSettings().optString(ZONE));
    }

    int getMaxRVAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(APP_ID);
        mandatoryFields.add(BASE_URL);
        mandatoryFields.add(ZONE);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String key, ValidationCallback callback) {
        try {
            if ("maxAdsPerSession".equals(key)) {
                // getInt throws JSONException when the value cannot be read as a number, for
                // example "many", and the catch turns that into a validation error. The string "5"
                // is still accepted as 5.
                int max = providerSettings.getInt(key);
                validateMaxVideos(max, callback);
            }
        } catch (Throwable e) {
            callback.onError(ValidationErrors.create(key, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void validateMandatoryField(JSONObject providerSettings, String key, ValidationCallback callback) {
        try {
            String value;
            // get throws JSONException for a missing key, and the cast throws ClassCastException
            // for a non-string value such as 10. Both end in the catch block and report an error
            // for this key before any non-empty check runs.
            value = (String) providerSettings.get(key);

            if (APP_ID.equals(key)) {
                validateAppId(value, callback);
            } else if (BASE_URL.equals(key)) {
                validateBaseUrl(value, callback);
            } else if (ZONE.equals(key)) {
                validateZone(value, callback);
            }
        } catch (Throwable e) {
            callback.onError(ValidationErrors.create(key, PROVIDER_NAME, null));
        }
    }


    private void validateAppId(String appId, ValidationCallback callback) {
        validateNonEmptyString(APP_ID, appId, callback);
    }

    private void validateBaseUrl(String baseUrl, ValidationCallback callback) {
        validateNonEmptyString(BASE_URL, baseUrl, callback);
    }

    private void validateZone(String zone, ValidationCallback callback) {
        validateNonEmptyString(ZONE, zone, callback);
    }

    @Override
    protected void adapterPostValidation(JSONObject providerSettings, ValidationCallback callback) {
        //nothing to validate
    }
}
