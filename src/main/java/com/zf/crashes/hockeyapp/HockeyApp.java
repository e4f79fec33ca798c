/*
 * Hooks the app into the HockeyApp library using an id and an optional user id, passing a listener
 * that always agrees to auto-upload crashes and reports the current user id plus a description
 * read from native code. Dump files are handled once at construction. The object then listens on
 * the default EventBus so each resume repeats the listener call, until cleanup unregisters it.
 */
package com.zf.crashes.hockeyapp;

import android.app.Activity;

import com.zf.ServiceLocator;
import com.zf.core.events.GameActivityOnResume;

import net.hockeyapp.android.b_2;
import net.hockeyapp.android.c_2;
import net.hockeyapp.android.d_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HockeyApp {
    private final String m_id;
    private String m_userId;
    private d_2 m_crashManagerListener;

    public HockeyApp(String id, String userId)
    {
        m_id = id;

        // A null or empty userId leaves m_userId null, so getUserID returns null until setUserId
        // is called.
        if (userId != null && userId.isEmpty() == false)
            m_userId = userId;

        m_crashManagerListener = new d_2() {
            @Override
            public boolean shouldAutoUploadCrashes()
            {
                return true;
            }

            @Override
            public String getUserID()
            {
                return m_userId;
            }

            @Override
            public String getDescription()
            {
                // Calling this native method throws UnsatisfiedLinkError if its native library has
                // not been loaded.
                return getLogMessages();
            }
        };

        final Activity activity = ServiceLocator.instance().getActivity();
        c_2.a(activity, m_id, m_crashManagerListener);
        // The default EventBus keeps this instance registered until cleanup() is called.
        EventBus.getDefault().register(this);

        net.hockeyapp.android.c.d_2.a(activity.getApplication(), m_id);

        NativeCrashManager.handleDumpFiles(activity, m_id, m_userId, logFileName());
    }

    public String filesPath() { return b_2.g; }
    public String logFileName() { return "description_log.txt"; }

    private native String getLogMessages();

    public void setUserId(String value) {
        m_userId = value;
    }

    @Subscribe
    public void onApplicationDidResume(GameActivityOnResume resume)
    {
        c_2.a(ServiceLocator.instance().getActivity(), m_id, m_crashManagerListener);
    }

    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }
}
