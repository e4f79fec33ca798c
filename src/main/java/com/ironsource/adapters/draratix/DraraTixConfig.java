/*
 * Supplies the DraraTix property ID, distributor ID and rewarded video ad limit to the adapter,
 * and lists the keys that the shared validation must find. Validation checks only the two IDs, and
 * each must not be empty. The other mandatory key and the optional keys get no checks of their own
 * in this class.
 */
package com.ironsource.adapters.draratix;

import com.ironsource.b.a.AdapterConfig;
import com.ironsource.b.a.ValidationCallback;
import com.ironsource.b.h.ValidationErrors;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Configuration for the DraraTix adapter; both IDs are read from the rewarded video settings only.
 */
public class DraraTixConfig extends AdapterConfig {

    public final static String PROVIDER_NAME = "DraraTix";
    private final String KEY_PROPERTY_ID = "propertyId";
    private final String KEY_DISTRIBUTOR_ID = "distributorId";

    DraraTixConfig() {
        // The same provider name labels the validation errors built in the catch block of
        // validateMandatoryField.
        super(PROVIDER_NAME);
    }

    // Send in the Property ID
    public String getPropertyId() {
        return (mProviderSettings.getRewardedVideoSettings().optString(KEY_PROPERTY_ID));
    }

    public String getDistributorId() {
        return (mProviderSettings.getRewardedVideoSettings().optString(KEY_DISTRIBUTOR_ID));
    }

    /**
     * Exposes the inherited rewarded video limit under the name this adapter uses. This class has
     * no interstitial counterpart.
     */
    int getMaxAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(KEY_PROPERTY_ID);
        mandatoryFields.add(KEY_DISTRIBUTOR_ID);
        mandatoryFields.add("requestUrl");
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        return optionalFields;
    }

    @Override
    protected void validateMandatoryField(JSONObject providerSettings, String key, ValidationCallback callback) {
        try {
            String value;
            // optString turns a missing key into an empty string, so an absent ID reaches
            // validateNonEmptyString as an empty value instead of throwing. Keys outside the two
            // branches below reach no check and trigger no callback.
            value = providerSettings.optString(key);

            if (KEY_DISTRIBUTOR_ID.equals(key)) {
                validateNonEmptyString(KEY_DISTRIBUTOR_ID, value, callback);
            } else if (KEY_PROPERTY_ID.equals(key)) {
                validateNonEmptyString(KEY_PROPERTY_ID, value, callback);
            }
        } catch (Throwable e) {
            callback.onError(ValidationErrors.create(key, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String key, ValidationCallback callback) {
        //nothing to validate
    }

    @Override
    protected void adapterPostValidation(JSONObject providerSettings, ValidationCallback callback) {
        //nothing to validate
    }
}
