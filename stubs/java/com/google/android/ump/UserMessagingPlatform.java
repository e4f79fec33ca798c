package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Google UMP's entry point: one consent information, its forms (see ConsentInformation). */
public final class UserMessagingPlatform
{
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) { return ConsentInformation.s_instance; }

    /**
     * No form appears over the activity here, unlike UMP, which presents the consent form on it.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        ConsentInformation.s_instance.loadAndShowConsentFormIfRequired(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        ConsentInformation.s_instance.showPrivacyOptionsForm(listener);
    }
}
