package com.zaldelix.zframework;

import android.content.Intent;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zf.ServiceLocator;
import com.zf3.crashes.appcenter.AppCenterProxy;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Test helper: starts the game as Android does, after clearing what a finished game process
 * would not have kept (the second-instance flag, the ServiceLocator, the shared event bus, the
 * engine's crash-report proxy).
 * Never destroy the started activity: ZActivity ends the process there.
 */
public final class GameStart
{
    private GameStart() {}

    public static ActivityController<CTRTTActivity> controller(Intent intent)
    {
        try
        {
            Field main = ZActivity.class.getDeclaredField("main");
            main.setAccessible(true);
            main.setBoolean(null, false);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field crashes = AppCenterProxy.class.getDeclaredField("instance");
            crashes.setAccessible(true);
            crashes.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
        ServiceLocator.instance().cleanup();
        ZView.openShop = false;
        EngineCalls.record();
        return Robolectric.buildActivity(CTRTTActivity.class, intent);
    }

    /** The game after onCreate, onStart, onResume and its first layout. */
    public static CTRTTActivity start()
    {
        return controller(null).setup().get();
    }
}
