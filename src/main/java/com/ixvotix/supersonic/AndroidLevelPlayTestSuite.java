/*
 * Opens the ad SDK's integration test suite on request, but only after the SDK reports that it has
 * initialised. The constructor subscribes to the shared event bus, and an OnSupersonicInitialised
 * event sets the ready flag. Destroying the game activity, or calling cleanup, unsubscribes.
 * launch checks the flag and then isEnabled before it passes the current activity to the SDK.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

import com.ironsource.mediationsdk.IronSource;
import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.greenrobot.eventbus.Subscribe;

import org.json.JSONException;

public class AndroidLevelPlayTestSuite
{
    private static final String Tag = "AndroidLevelPlayTestSuite";

    public AndroidLevelPlayTestSuite()
    {
        ServiceLocator.getInstance().getEventBus().register(this);
    }

    public void cleanup()
    {
        ServiceLocator.getInstance().getEventBus().unregister(this);
    }

    @Subscribe
    public void onSupersonicInitialised(OnSupersonicInitialised event)
    {
        m_supersonicInitialized = true;
    }

    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled event)
    {
        ServiceLocator.getInstance().getEventBus().unregister(this);
    }

    /**
     * Each failed precondition logs a warning and returns without opening anything, so calling
     * this too early has no other effect.
     */
    public void launch() throws JSONException
    {
        if (!m_supersonicInitialized)
        {
            ZLog.warning(Tag, "Trying to launch Test Suite, but Supersonic SDK is not initialized yet");
            return;
        }

        if (!isEnabled())
        {
            ZLog.warning(Tag, "Trying to launch Test Suite, but it's not enabled in the ZBuildConfig");
            return;
        }

        IronSource.launchTestSuite(ServiceLocator.getInstance().getActivity());
    }
    
    public boolean isEnabled()
    {
        return false;
    }

    /**
     * Set from whichever thread posts the init event and read in launch; it stays false until the
     * first OnSupersonicInitialised arrives.
     */
    private boolean m_supersonicInitialized = false;
}
