package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IronSource LevelPlay SDK's integration check: logs that it was asked. */
public final class IntegrationHelper
{
    private IntegrationHelper() {}

    public static void validateIntegration(Activity activity) { Log.i("IronSource", "validateIntegration"); }
}
