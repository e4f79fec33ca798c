/*
 * Supplies InMobi account and placement settings to the adapter and checks them before use. The
 * account ID is read as text from the rewarded video settings. One placement ID is read for each
 * ad format and converted to a long, which falls back to 0 when the value is not plain digits.
 * Validation needs non-empty account and placement IDs, and it passes maxAdsPerSession to the
 * inherited video limit check.
 */
package com.ironsource.adapters.inmobi;

import android.text.TextUtils;

import com.ironsource.b.a.AdapterConfig;
import com.ironsource.b.a.ValidationCallback;
import com.ironsource.b.h.ValidationErrors;

import java.util.ArrayList;

import org.json.JSONObject;

public class InMobiConfig extends AdapterConfig {

    private final static String PROVIDER_NAME = "InMobi";

    private final String ACCOUNT_ID = "accountId";
    private final String PLACEMENT_ID = "placementId";

    InMobiConfig() {
        super(PROVIDER_NAME);
    }

    // Send in our InMobi accountId
    public String getAccountId() {
        return (mProviderSettings.getRewardedVideoSettings().optString(ACCOUNT_ID));
    }

    // Send in an RV placementID
    public long getRVPlacementId() {
        // For example, "1481234567" gives 1481234567L, while "", "abc" or "-5" give 0, because '-'
        // is not a digit. A digit string larger than Long.MAX_VALUE still passes both checks, and
        // parseLong then throws NumberFormatException out of this method.
        long placementId;
        String tValue = mProviderSettings.getRewardedVideoSettings().optString(PLACEMENT_ID);
        if (!TextUtils.isEmpty(tValue) && TextUtils.isDigitsOnly(tValue)) {
            placementId = Long.parseLong(tValue);
        } else {
            placementId = 0;
        }
        return placementId;
    }

    // Send in an IS placementID
    public long getISPlacementId() {
        long placementId;
        // Parses the same way as getRVPlacementId but reads the interstitial settings, so each
        // format can carry its own placement under the same key.
        String tValue = mProviderSettings.getInterstitialSettings().optString(PLACEMENT_ID);
        if (!TextUtils.isEmpty(tValue) && TextUtils.isDigitsOnly(tValue)) {
            placementId = Long.parseLong(tValue);
        } else {
            placementId = 0;
        }
        return placementId;
    }

    // Send in a banner placementID
    public long getBannerPlacementId() {
        long placementId;
        // Banner settings use the same key and the same fallback to 0.
        String tValue = mProviderSettings.getBannerSettings().optString(PLACEMENT_ID);
        if (!TextUtils.isEmpty(tValue) && TextUtils.isDigitsOnly(tValue)) {
            placementId = Long.parseLong(tValue);
        } else {
            placementId = 0;
        }
        return placementId;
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
        mandatoryFields.add(ACCOUNT_ID);
        mandatoryFields.add(PLACEMENT_ID);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        // Unlike DraraTix, requestUrl is optional here.
        optionalFields.add("requestUrl");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject providerSettings, String key, ValidationCallback callback) {
        try {
            if ("maxAdsPerSession".equals(key)) {
                // optInt gives 0 when the key is absent or not numeric, so that input reaches
                // validateMaxVideos as 0 instead of landing in the catch block.
                int max = providerSettings.optInt(key);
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
            // optString returns the value's string form, so a numeric placementId such as 123 is
            // checked as "123". Any exception thrown by the checks is reported as an error for
            // this key.
            value = providerSettings.optString(key);

            if (ACCOUNT_ID.equals(key)) {
                validateAccountId(value, callback);
            } else if (PLACEMENT_ID.equals(key)) {
                validatePlacementId(value, callback);
            }
        } catch (Throwable e) {
            callback.onError(ValidationErrors.create(key, PROVIDER_NAME, null));
        }
    }

    private void validateAccountId(String accountId, ValidationCallback callback) {
        validateNonEmptyString(ACCOUNT_ID, accountId, callback);
    }

    private void validatePlacementId(String placementId, ValidationCallback callback) {
        validateNonEmptyString(PLACEMENT_ID, placementId, callback);
    }

    @Override
    protected void adapterPostValidation(JSONObject providerSettings, ValidationCallback callback) {
        //nothing to validate
    }
}
