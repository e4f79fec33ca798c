/*
 * Provides the Facebook provider's ad configuration on top of the shared base class, reading
 * placement IDs from its provider settings JSON. It declares placementId as the only mandatory
 * field and three optional fields. It also supplies the validation hooks the superclass declares:
 * only placementId is checked, and it must be a non-empty string.
 */
package com.supersonic.adapters.facebook;

import com.supersonic.b.a.a_2;
import com.supersonic.b.a.c;
import com.supersonic.b.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookConfig extends a_2 {

    private static final String PROVIDER_NAME = "Facebook";
    private final String PLACEMENT_ID = "placementId";
    private final String APP_ID = "appId";

    FacebookConfig() {
        super(PROVIDER_NAME);
    }

    int getMaxISAdsPerIteration() {
        return this.getMaxISAdsPerIterationToPresent();
    }

    int getMaxRVAdsPerIteration() {
        return this.getMaxRVAdsPerIterationToPresent();
    }

    public String getRVPlacementId() {
        // optString returns an empty string for a missing key, so this never throws for an absent
        // placement.
        return mProviderSettings.b().optString("placementId");
    }

    public String getISPlacementId() {
        return mProviderSettings.d().optString("placementId");
    }

    int getMaxVideos() {
        return this.getMaxVideosToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(PLACEMENT_ID);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxAdsPerIteration");
        optionalFields.add(APP_ID);
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String field, c callback) {}

    @Override
    protected void validateMandatoryField(JSONObject providerSettings, String field, c callback) {
        try {
            String value = providerSettings.optString(field);
            // Mandatory fields other than placementId pass without checks.
            if (PLACEMENT_ID.equals(field)) {
                validatePlacementId(value, callback);
            }
        } catch (Throwable e) {
            callback.a(b_2.b(field, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject providerSettings, c callback) {}

    private void validatePlacementId(String value, c callback) {
        this.validateNonEmptyString("placementId", value, callback);
    }
}
