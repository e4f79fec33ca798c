/*
 * Holds the adapter's DraraTix settings. getPropertyId and getDistributorId read their ids from
 * the JSON returned by mProviderSettings.b(), and the two limits come from inherited getters. The
 * mandatory and optional key lists feed inherited validation. validateMandatoryField requires both
 * ids to be non-empty strings and reports a config error through the callback if reading throws.
 * requestUrl is listed as mandatory but gets no value check here, and optional fields accept any
 * value.
 */
package com.supersonic.adapters.draratix;

import com.supersonic.b.a.a_2;
import com.supersonic.b.a.c;
import com.supersonic.b.h.b_2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads DraraTix ids from the provider settings; optString yields an empty string for a missing key.
 */
public class DraraTixConfig extends a_2{

	/**
	 * Used both as a lookup key by the getters and as a field name by the validation code.
	 */
	private final String KEY_PROPERTY_ID	 			= "propertyId";

	private final String KEY_DISTRIBUTOR_ID 			= "distributorId";
	
	public static final String PROVIDER_NAME = "DraraTix";


	DraraTixConfig() {
		super(PROVIDER_NAME);
	}

	public String getPropertyId() {
		return mProviderSettings.b().optString(KEY_PROPERTY_ID);
	}
	
	public String getDistributorId() {
		return mProviderSettings.b().optString(KEY_DISTRIBUTOR_ID);
	}
	
	/**
	 * Package-private wrappers the adapter calls for the helper's video cap and its per-iteration
	 * limit.
	 */
	int getMaxVideos(){
		return getMaxVideosToPresent();
	}
	
	int getMaxAdsPerIteration(){
		return getMaxRVAdsPerIterationToPresent();
	}

    // mandatory keys of the provider configuration
    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(KEY_PROPERTY_ID);
        mandatoryFields.add(KEY_DISTRIBUTOR_ID);
        mandatoryFields.add("requestUrl");
        return mandatoryFields;
    }

    // optional keys of the provider configuration
    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject config, String field, c endCallBack) {
    }

    // validate mandatory parameter.
    // if the value can't be read - report the field as a config error
    @Override
    protected void validateMandatoryField(JSONObject config, String field, c endCallBack) {
        // optString returns an empty string for a missing key, so a missing id reaches
        // validateNonEmptyString as empty.
        String fieldValue = "";
        try {
            fieldValue = config.optString(field);
            if (KEY_DISTRIBUTOR_ID.equals(field)){
                validateNonEmptyString(KEY_DISTRIBUTOR_ID, fieldValue,endCallBack);
            } else if (KEY_PROPERTY_ID.equals(field)) {
                validateNonEmptyString(KEY_PROPERTY_ID, fieldValue,endCallBack);
            }

        } catch (Throwable t) {
            // Any Throwable while reading or checking is reported as an error for this field
            // through the callback.
            endCallBack.a(b_2.b(field,PROVIDER_NAME,null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject config,c endCallBack) {

    }
}
