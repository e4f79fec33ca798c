/*
 * Supplies the site and placement IDs that MillennialMedia interstitials use, both read from the
 * interstitial settings, and names the keys that validation expects. The validation hooks in this
 * class add no checks of their own.
 */
package com.ironsource.adapters.millennialmedia;

import com.ironsource.b.a.AdapterConfig;
import com.ironsource.b.a.ValidationCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class MillennialMediaConfig extends AdapterConfig {

    private static final String PROVIDER_NAME = "MillennialMedia";

    private static final String MM_SITE_ID = "siteId";
    private static final String MM_PLACEMENT_ID = "placementId";

    MillennialMediaConfig() {
        super(PROVIDER_NAME);
    }

    /**
     * Only an interstitial limit is exposed, which matches the interstitial-only getters below.
     */
    int getMaxISAdsPerIteration() {
        return getMaxISAdsPerIterationToPresent();
    }

    public String getSiteId() {
        // Returns whatever optString yields for siteId with no conversion, unlike the numeric
        // placement IDs in the InMobi config.
        return mProviderSettings.getInterstitialSettings().optString(MM_SITE_ID);
    }

    public String getPlacementId() {
        return mProviderSettings.getInterstitialSettings().optString(MM_PLACEMENT_ID);
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(MM_SITE_ID);
        mandatoryFields.add(MM_PLACEMENT_ID);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        // Unlike the other adapters, this one does not list maxAdsPerSession as an optional key.
        optionalFields.add("maxAdsPerIteration");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String key, ValidationCallback callback) {

    }

    @Override
    protected void validateMandatoryField(JSONObject providerSettings, String key, ValidationCallback callback) {

    }

    @Override
    protected void adapterPostValidation(JSONObject providerSettings, ValidationCallback callback) {
        // nothing to validate
    }
}
