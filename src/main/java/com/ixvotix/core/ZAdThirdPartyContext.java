package com.ixvotix.core;

import android.util.Log;

/**
 * Handles updating of third party SDKs.
 */
public class ZAdThirdPartyContext
{
    private static final String TAG = "ZAdThirdPartyContext";

    /**
     * Singleton that should hold the context.
     */
    private static ZAdThirdPartyContext m_contextInstance = null;

    /**
     * Initialize ZAd context.
     */
    public static void initialize(ZAdContext zadContext)
    {
        // A second call is ignored and the first instance is kept. A null context is rejected too,
        // so instance() never returns a context built from null.
        if (isInitialized() || zadContext == null)
        {
            Log.e(TAG, "Context initialization failed.");
            return;
        }

        m_contextInstance = new ZAdThirdPartyContext(zadContext);
        Log.i(TAG, "Context was initialized.");
    }

    /**
     * Check if context was initialized.
     */
    public static boolean isInitialized()
    {
        return (m_contextInstance != null);
    }

    /**
     * Gets SDK context instance.
     */
    public static ZAdThirdPartyContext instance()
    {
        // Returns null until initialize() has succeeded, so callers must check the result.
        return (isInitialized() ? m_contextInstance : null);
    }

    /**
     * A class that handles ads.
     */
    private final ZAdContext m_context;

    public ZAdThirdPartyContext(ZAdContext context)
    {
        m_context = context;
        Log.i(TAG, "ZAdThirdPartyContext context was initialized.");
    }

    /**
     * Only logs for now. Subclasses can override this and the next method to push the change to
     * third party SDKs.
     */
    protected void onLocationPermissionChanged()
    {
        Log.d(TAG, "Location permissions were changed.");
    }

    protected void onCoppaRestrictionChanged()
    {
        Log.d(TAG, "Coppa restrictions were changed.");
    }
}
