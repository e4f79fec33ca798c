/*
 * Creates the preferences store once, publishes it through the service locator and a static
 * wrapper, and tears both down when the game activity is destroyed. getWrapper returns null until
 * init runs. The destroy event flushes the store and clears every reference.
 */
package app.preferences;

import com.zf.ServiceLocator;

import android.app.Activity;

import com.zf.ZPreferences;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.greenrobot.eventbus.Subscribe;

public class PreferencesLifecycle
{
    private static PreferencesLifecycle m_lifecycleInstance = null;
    private static PreferencesWrapper   m_wrapperInstance = null;

    private PreferencesLifecycle()
    {
        // This registration is what delivers the destroy event to onMainActivityDestroyed.
        ServiceLocator.getInstance().getEventBus().register(this);
    }

    public static Object getWrapper()
    {
        return m_wrapperInstance;
    }

    public static void init()
    {
        ServiceLocator sl = ServiceLocator.getInstance();
        // Repeat calls do nothing while a store is registered, so only one listener exists at a
        // time.
        if (sl.get(ZPreferences.class) == null)
        {
            Activity activity = sl.getActivity();
            ZPreferences ZpInstance = new ZPreferences(activity, "TIMETRAVEL");
            sl.put(ZPreferences.class, ZpInstance);

            m_lifecycleInstance = new PreferencesLifecycle();
            m_wrapperInstance = new PreferencesWrapper(ZpInstance);
        }
    }

    @Subscribe
    public void onMainActivityDestroyed(GameActivityOnDestroyCalled event)
    {
        ServiceLocator.getInstance().getEventBus().unregister(this);

        ZPreferences instance = ZPreferences.instance;
        if (instance != null)
        {
            instance.flush();
        }

        ZPreferences.instance = null;
        // Clearing the locator entry reopens the guard in init, so a later init builds a fresh
        // store.
        ServiceLocator.getInstance().put(ZPreferences.class, null);

        m_lifecycleInstance = null;
        m_wrapperInstance = null;
    }
}
