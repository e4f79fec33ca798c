package com.zf.zbuild;

import android.content.Context;

import app.preferences.PreferencesLifecycle;

import com.zf.ServiceLocator;
import com.zf.core.ThreadManager;
import com.zf.modules.device.ZSystemInfo;
import com.zf3.crashes.appcenter.AppCenterProxy;

/**
 * The start of the services ZView reads back from the ServiceLocator.
 */
public class ZFInit
{
    /**
     * Runs from ZView's constructor, once the activity, the application context and the views are
     * in the ServiceLocator.
     */
    public static void initActivity()
    {
        Context context = ServiceLocator.instance().getGlobalContext();
        ServiceLocator.instance().set(ZSystemInfo.class, new ZSystemInfo(context));
        ThreadManager.init();
        AppCenterProxy.initAppcenter();
        PreferencesLifecycle.init();
        ZF2Plugins.init();
    }
}
