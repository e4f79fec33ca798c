/*
 * Wraps the Google User Messaging Platform consent flow and reports its outcomes to native code.
 * The constructor builds request parameters that mark the user as not under the age of consent,
 * plus a debug settings builder. The debug setters work only until onDidFinishLaunching nulls that
 * builder. requestConsent updates consent information and reports to onGoogleConsentLoaded.
 * tryShowConsentPopup and showModifyConsentPopup post form display to the UI thread and report to
 * onGoogleConsentShown. isPurposeOneForbidden reads the stored IAB TCF purpose consent string.
 */
package com.ixvotix.plugins.googleconsent;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.zf3.core.ZLog;

import prefs.PreferencesProvider;

public class AndroidGoogleConsentManager {

    /**
     * Not final because onDidFinishLaunching sets it to null; null is how the debug setters know
     * it is too late to change debug settings.
     */
    private ConsentDebugSettings.Builder debugSettingsBuilder;
    private final ConsentInformation consentInformation;
    private final ConsentRequestParameters.Builder requestParametersBuilder;

    public AndroidGoogleConsentManager() {
        requestParametersBuilder = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false);

        debugSettingsBuilder = new ConsentDebugSettings.Builder(ServiceLocator.getInstance().getActivity());
        consentInformation = UserMessagingPlatform.getConsentInformation(ServiceLocator.getInstance().getActivity());
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public String debugGetPreferencesString(final String key) {
        final SharedPreferences sp = PreferencesProvider.getPreferences(ServiceLocator.getInstance().getContext());
        // Returns an empty string when the key is missing.
        return sp.getString(key, "");
    }

    public void debugResetConsent() {
        consentInformation.reset();
    }

    public void debugSetGeography(final boolean isEeu) {
        if (debugSettingsBuilder != null) {
            // true selects the EEA debug geography, false the non-EEA one.
            debugSettingsBuilder.setDebugGeography(isEeu
                    ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                    : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);

            // The debug settings are rebuilt and stored in the request builder on every change.
            // They only take effect for a later requestConsent, which builds the parameters at
            // call time.
            requestParametersBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
        } else {
            ZLog.error("GoogleConsent", "Call this function before 'ApplicationDidFinishLaunching' event.");
        }
    }

    /**
     * Registers hashed test device ids for consent debugging.
     * Must be called before launching has finished.
     */
    public void debugSetTestDeviceIds(final String[] deviceIds) {
        if (debugSettingsBuilder != null) {
            // Ids accumulate in the builder across calls; a null array throws
            // NullPointerException.
            for (final String deviceId : deviceIds) {
                debugSettingsBuilder.addTestDeviceHashedId(deviceId);
            }

            requestParametersBuilder.setConsentDebugSettings(debugSettingsBuilder.build());
        } else {
            ZLog.error("GoogleConsent", "Call this function before 'ApplicationDidFinishLaunching' event.");
        }
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public boolean isPurposeOneForbidden() {
        // Any status other than OBTAINED returns false without reading preferences.
        if (getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            final SharedPreferences sp = PreferencesProvider.getPreferences(ServiceLocator.getInstance().getContext());
            // Under the IAB TCF standard this string holds one '0' or '1' per purpose, with
            // purpose 1 first.
            final String purposeConsents = sp.getString("IABTCF_PurposeConsents", "");

            // Only if IABTCF_PurposeConsents string is NOT empty and FIRST char is 0 (it's a bit)
            return purposeConsents != null && !purposeConsents.isEmpty() && purposeConsents.charAt(0) == '0';
        }
        return false;
    }

    public void onDidFinishLaunching() {
        // Closes the window for debugSetGeography and debugSetTestDeviceIds.
        debugSettingsBuilder = null;

        // Native code hears about ad permission here only when consent allowed ads already;
        // otherwise it waits for the consent form path.
        if (canRequestAds()) {
            onGoogleConsentCanRequestAds();
        }
    }

    public void requestConsent() {
        // Both callbacks arrive asynchronously: success reports loaded with hasError false, and
        // failure logs the error and reports hasError true.
        consentInformation.requestConsentInfoUpdate(ServiceLocator.getInstance().getActivity(),
                requestParametersBuilder.build(),
                () -> onConsentInfoUpdateSuccess(),
                e -> onConsentInfoUpdateFailed(e));
    }

    public boolean shouldShowModifyConsentButton() {
        // true only when UMP reports that privacy options must be offered to the user.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * The form is shown on the UI thread. There is no null check here, so a missing
     * IThreadManager throws NullPointerException.
     */
    public void showModifyConsentPopup() {
        final IThreadManager gameThreadRunner = ServiceLocator.getInstance().getService(IThreadManager.class);
        gameThreadRunner.runOnUIThread(() -> openPrivacyOptionsForm());
    }

    public void tryShowConsentPopup() {
        // Same UI-thread posting and lack of a null check as showModifyConsentPopup, but it runs
        // the first-time consent form instead.
        final IThreadManager gameThreadRunner = ServiceLocator.getInstance().getService(IThreadManager.class);
        gameThreadRunner.runOnUIThread(() -> loadAndShowConsentForm());
    }

    //---- Private Functions -----------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------

    private native void onGoogleConsentCanRequestAds();

    private native void onGoogleConsentLoaded(final boolean hasError);

    private native void onGoogleConsentShown(final boolean hasError);

    private void onConsentInfoUpdateSuccess() {
        onGoogleConsentLoaded(false);
    }

    private void onConsentInfoUpdateFailed(final com.google.android.ump.FormError e) {
        ZLog.error("GoogleConsent",
                String.format("Error [%s]: %s", e.getErrorCode(), e.getMessage()));

        onGoogleConsentLoaded(true);
    }

    private void onPrivacyOptionsFormDismissed(final com.google.android.ump.FormError e) {
        if (e != null) {
            ZLog.error("GoogleConsent",
                    String.format("Error [%s]: %s", e.getErrorCode(), e.getMessage()));
        }

        // hasError is true exactly when the form returned an error.
        onGoogleConsentShown(e != null);
    }

    private void openPrivacyOptionsForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(ServiceLocator.getInstance().getActivity(),
                e -> onPrivacyOptionsFormDismissed(e));
    }

    private void onConsentFormDismissed(final com.google.android.ump.FormError e) {
        if (e != null) {
            ZLog.error("GoogleConsent",
                    String.format("Error [%s]: %s", e.getErrorCode(), e.getMessage()));
        }

        // canRequestAds is only logged here; the native notification below fires whether it is
        // true or false.
        ZLog.debug("GoogleConsent", "canRequestAds: " + consentInformation.canRequestAds());
        onGoogleConsentShown(e != null);
        // Sent after every consent form dismissal, including on error, so native code must check
        // permission itself.
        onGoogleConsentCanRequestAds();
    }

    private void loadAndShowConsentForm() {
        // UMP loads and shows the form only when consent is required, and calls the listener with
        // the result, a null error meaning success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(ServiceLocator.getInstance().getActivity(), e -> onConsentFormDismissed(e));
    }
}
