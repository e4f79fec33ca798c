package com.rentavik.lib.component.networkcomponent.amazon;

import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ManifestValidator;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * AmazonConfigurator is used to parse Amazon parameters and configure adaptor.
 */
class AmazonConfigurator extends AbstractNetworkConfigurator<AdTargetingOptions> {

    private static final String TAG = AmazonConfigurator.class.getSimpleName();

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final List<String> GEO_TARGETING_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    );

    private String mAppId;
    private AdSize mAdSize;
    private Integer mAge;
    private AdTargetingOptions.Gender mGender;
    private boolean mUseGeoLocation;
    private boolean mTestModeEnabled;

    /**
     * Read Amazon parameters from server and save them to inner fields.
     *
     * @param paramsFromServer Map that contains parameters and their values
     */
    @Override
    public void readParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // Client targeting runs first, so server values for age and gender read below overwrite
        // what the client supplied, but only when the server sends them.
        applyClientTargetingIfAllowed(paramsFromServer);

        setAdSize(paramsFromServer);
        // setAdSize never yields null, because unknown sizes fall back to 320x50; the check only
        // guards against that changing.
        Utils.checkNotNull(mAdSize, "adSize can not be null");

        mAppId = (String)paramsFromServer.get(AmazonParameters.APP_ID);
        // A missing appId throws IllegalArgumentException, so the adaptor is rejected before any
        // request.
        Utils.checkNotNull(mAppId, "appId can not be null");

        // Only a value equal to "true", ignoring case, turns on test mode; a missing value leaves
        // it off.
        mTestModeEnabled = AmazonParameters.AmazonTargeting.Values.TEST_MODE_ENABLED.equalsIgnoreCase(
                (String)paramsFromServer.get(AmazonParameters.TEST_MODE));

        if (mTestModeEnabled) {
            LOG.logDebug(TAG, "Amazon test mode enabled.");
        }

        String ageStr = (String)paramsFromServer.get(AmazonParameters.AmazonTargeting.Keys.AGE);
        // A missing or non-numeric age becomes -1 and leaves the age as it was (the client's, or
        // null, so no age is sent); an explicit -1 is dropped the same way.
        int age = Utils.getIntValue(ageStr, -1);
        mAge = (age != -1) ? Integer.valueOf(age) : mAge;

        String genderStr = (String)paramsFromServer.get(AmazonParameters.AmazonTargeting.Keys.GENDER);
        // A missing gender leaves the client's; an unrecognised one, or none from either side,
        // becomes UNKNOWN, which is not null and is still sent.
        mGender = (genderStr != null || mGender == null) ? getGender(genderStr) : mGender;

        String useGeoLocation = (String)paramsFromServer.get(AmazonParameters.AmazonTargeting.Keys.USE_GEO_LOCATION);
        mUseGeoLocation = getUseGeoLocation(useGeoLocation);
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
            String dateOfBirth = clientTargetingParams.get("dateOfBirth");
        // Date of birth is expected as day-month-year, for example "05-11-1990".
        Date date = Utils.getDateFromString(dateOfBirth, "dd-MM-yyyy");
        mAge = getAge(date);
        String genderStr = clientTargetingParams.get("gender");
        mGender = getGender(genderStr);
    }

    /**
     * Apply Amazon ad request targeting parameters.
     *
     * @param target AdTargeting is object that is used to send targeting data for Amazon.
     */
    @Override
    public void configure(AdTargetingOptions target) {
        if (null != mAge) {
            target.setAge(mAge);
        }
        if (null != mGender) {
            target.setGender(mGender);
        }
        if (mUseGeoLocation) {
            // Geolocation is only ever enabled here, never switched off, since the call is made
            // only when the flag is true.
            target.enableGeoLocation(mUseGeoLocation);
        }
        // these code line allows us to enable debug logs and test mode from Rentavik side
        AdRegistration.enableLogging(isTestModeEnabled());
        AdRegistration.enableTesting(isTestModeEnabled());
    }

    private void setAdSize(Map<String, ?> paramsFromServer) {
        // "adSizeCodeValue" is the fallback; an explicit adSize from the server takes precedence
        // over it.
        String defaultAdSize = (String)paramsFromServer.get("adSizeCodeValue");
        mAdSize = getAdSize(defaultAdSize);
        String serverAdSize = (String)paramsFromServer.get(AmazonParameters.AD_SIZE);
        if (null != serverAdSize) {
            mAdSize = getAdSize(serverAdSize);
        }
    }

    /**
     * @return Ad size that is obtained from server
     */
    AdSize getAdSize() {
        return mAdSize;
    }

    /**
     * @return application id that is obtained from server
     */
    String getAppId() {
        return mAppId;
    }

    /**
     * @return is test mode enabled for Amazon network
     */
    boolean isTestModeEnabled() {
        return mTestModeEnabled;
    }

    /**
     * @return <code>true</code> if use geolocatoin enabled, <code>false</code> otherwise
     */
    boolean useGeoLocation() {
        return mUseGeoLocation;
    }

    /**
     * Transforms string value to adSize object.
     *
     * @param adSize The size of a banner in pixels: 300x250, 320x50, 300x50, 728x90, 600x90 or 1024x50
     * @return AdSize enum object, 320x50 if the value is not recognized
     */
    private static AdSize getAdSize(String adSize) {
        // Matching ignores case, so "300X250" works too; null or unknown values give 320x50.
        return AmazonParameters.AmazonTargeting.Values.BANNER_300X250.equalsIgnoreCase(adSize) ? AdSize.SIZE_300x250
                : AmazonParameters.AmazonTargeting.Values.BANNER_320X50.equalsIgnoreCase(adSize) ? AdSize.SIZE_320x50
                : AmazonParameters.AmazonTargeting.Values.BANNER_300X50.equalsIgnoreCase(adSize) ? AdSize.SIZE_300x50
                : AmazonParameters.AmazonTargeting.Values.BANNER_728X90.equalsIgnoreCase(adSize) ? AdSize.SIZE_728x90
                : AmazonParameters.AmazonTargeting.Values.BANNER_600X90.equalsIgnoreCase(adSize) ? AdSize.SIZE_600x90
                : AmazonParameters.AmazonTargeting.Values.BANNER_1024X50.equalsIgnoreCase(adSize) ? AdSize.SIZE_1024x50
                : AdSize.SIZE_320x50;
    }

    /**
     * Converts string value of gender for Amazon targeting data to AdTargetingOptions.
     *
     * @param gender - amazon gender parameter. Possible values: male or female.
     * @return AdTargetingOptions.Gender object, UNKNOWN if the value is not recognized
     */
    private static AdTargetingOptions.Gender getGender(String gender) {
        return AmazonParameters.AmazonTargeting.Values.GENDER_MALE.equalsIgnoreCase(gender) ? AdTargetingOptions.Gender.MALE
                : AmazonParameters.AmazonTargeting.Values.GENDER_FEMALE.equalsIgnoreCase(gender) ? AdTargetingOptions.Gender.FEMALE
                : AdTargetingOptions.Gender.UNKNOWN;
    }

    /**
     * Checks that geo targeting parameter is true and all permissions for getting location are
     * present in Manifest.xml
     *
     * @param useGeoLocation - amazon useGeoLocation parameter. Possible values: true or false
     * @return <code>true</code> if permissions are present and parameter is true
     * <code>false</code> otherwise
     */
    private static boolean getUseGeoLocation(String useGeoLocation) {
        boolean result = false;
        try {
            // Both location permissions must be declared; if either is missing, geolocation stays
            // off whatever the server says.
            ManifestValidator.ValidationResults locationValidationResults
                    = ManifestValidator.customValidate(null, GEO_TARGETING_PERMISSIONS, null);
            if (locationValidationResults.getMandatoryPermissions().isEmpty()) {
                if (AmazonParameters.AmazonTargeting.Values.USE_GEO_LOCATION_TRUE.equalsIgnoreCase(useGeoLocation)) {
                    result = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logDebug(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

}
