package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google UMP's consent information (Google's Maven repository is not reachable). No
 * network: each call is logged under the tag "UMP", and the answers go to the listeners the code
 * gave, posted to the main thread. Only the debug geography tells where the user is: EEA makes
 * consent and the privacy options form required, not-EEA makes neither required; without it the
 * update fails (no network to ask). A consent or privacy form that is shown is answered, which
 * makes the status OBTAINED; the purposes chosen are not written (that is the form's store).
 */
public class ConsentInformation
{
    public static final class ConsentStatus
    {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final ConsentInformation s_instance = new ConsentInformation();

    private volatile int m_status = ConsentStatus.UNKNOWN;
    private volatile PrivacyOptionsRequirementStatus m_privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;

    static void answer(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure)
    {
        ConsentDebugSettings debug = parameters.m_debugSettings;
        int geography = debug != null ? debug.m_geography : ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        Log.i("UMP", "requestConsentInfoUpdate underAge=" + parameters.m_underAgeOfConsent + " geography=" + geography
                + " testDevices=" + (debug != null ? debug.m_testDeviceIds : "[]"));
        answer(() -> {
            if (geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
            {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network to reach the consent server."));
                return;
            }
            boolean eea = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            if (m_status != ConsentStatus.OBTAINED)
            {
                m_status = eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            m_privacyOptions = eea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds()
    {
        return m_status == ConsentStatus.OBTAINED || m_status == ConsentStatus.NOT_REQUIRED;
    }

    public int getConsentStatus() { return m_status; }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() { return m_privacyOptions; }

    public void reset()
    {
        Log.i("UMP", "reset");
        m_status = ConsentStatus.UNKNOWN;
        m_privacyOptions = PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** Shows the consent form when consent is required; answers at once when it is not. */
    void loadAndShowConsentFormIfRequired(ConsentForm.OnConsentFormDismissedListener listener)
    {
        Log.i("UMP", "loadAndShowConsentFormIfRequired status=" + m_status);
        answer(() -> {
            if (m_status == ConsentStatus.UNKNOWN)
            {
                listener.onConsentFormDismissed(new FormError(1, "Consent information has not been updated."));
                return;
            }
            if (m_status == ConsentStatus.REQUIRED)
            {
                m_status = ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    void showPrivacyOptionsForm(ConsentForm.OnConsentFormDismissedListener listener)
    {
        Log.i("UMP", "showPrivacyOptionsForm");
        answer(() -> {
            if (m_privacyOptions != PrivacyOptionsRequirementStatus.REQUIRED)
            {
                listener.onConsentFormDismissed(new FormError(1, "Privacy options form is not required."));
                return;
            }
            m_status = ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        });
    }
}
