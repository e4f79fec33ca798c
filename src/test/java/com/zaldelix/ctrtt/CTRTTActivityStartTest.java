/*
 * Starts the game the way Android does, through GameStart, and checks what CTRTTActivity builds.
 * The first test covers the view tree, the services ZView's ZJNIManager holds under each key, the
 * objects registered in ServiceLocator, the window flags, and the first engine calls, both at
 * start and on the first frame. The other tests check that the "Don't keep activities" warning is
 * shown in the device language, and that a second launch asking for the shop hands the request to
 * the running game and finishes itself.
 */
package com.zaldelix.ctrtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;
import com.zaldelix.zframework.ZActivity;
import com.zaldelix.zframework.ZView;
import com.zf.ServiceLocator;
import com.zf.ZPreferences;
import com.zf.modules.device.ZSystemInfo;
import com.zf.services.IThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

/** The game's start: Android launches CTRTTActivity, which builds ZView with every service under its key. */
@RunWith(RobolectricTestRunner.class)
public class CTRTTActivityStartTest
{
    @Test
    public void launchBuildsTheViewWithEveryServiceForTheEngine() throws Exception
    {
        // The activity after onCreate, onStart, onResume and its first layout, with the engine
        // call record cleared beforehand.
        CTRTTActivity activity = GameStart.start();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is a RelativeLayout root, and the game view is that
        // root's first child.
        RelativeLayout root = (RelativeLayout) content.getChildAt(0);
        assertSame(activity.view, root.getChildAt(0));
        assertTrue(activity.view instanceof CTRTTView);

        // jniManager is private to ZView, so it is read by reflection.
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        com.zaldelix.zframework.ZJNIManager jni = (com.zaldelix.zframework.ZJNIManager) field.get(activity.view);
        // These thirteen keys must each hold a service.
        for (String key : Arrays.asList("loader", "soundPlayer", "videoPlayer", "activities", "gameNetwork", "saveManager",
                "analytics", "fontGeneratorFactory", "systemInfo", "youtubeService", "pushLocalScheduler", "webPlayer", "renderer"))
        {
            // The key is the assertion message, so a failure names the missing service.
            assertNotNull(key, jni.get(key));
        }
        // Nothing is registered under "billing" in this start.
        assertNull(jni.get("billing"));

        // what ZFInit registered is what ZView read back
        ServiceLocator locator = ServiceLocator.instance();
        // assertSame: the engine gets the same instance that is registered, not a copy.
        assertSame(locator.get(ZSystemInfo.class), jni.get("systemInfo"));
        assertNotNull(locator.get(ZPreferences.class));
        assertNotNull(locator.get(IThreadManager.class));
        assertSame(activity.view, locator.get(GLSurfaceView.class));
        assertSame(root, locator.get(RelativeLayout.class));
        assertSame(activity, locator.getActivity());

        // flags is a bitmask, so FLAG_KEEP_SCREEN_ON is tested by itself.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // The first call recorded since GameStart cleared the record.
        assertEquals("com.zaldelix.zframework.ZView.nativeInitLog()", EngineCalls.all().get(0));
        // A normal start shows no dialog; the next test shows when one appears.
        assertNull(ShadowDialog.getLatestDialog());

        // the engine gets the view created, with the services, on the first frame
        EngineCalls.record();
        ((com.zaldelix.zframework.ZRenderer) jni.get("renderer")).onDrawFrame(null);
        // The view-created call carries the ZJNIManager's toString, which ties it to this manager
        // instance.
        assertEquals("com.zaldelix.zframework.ZRenderer.nativeViewCreated(" + jni + ")", EngineCalls.all().get(0));
    }

    @Test
    public void doNotKeepActivitiesWarnsInTheDeviceLanguage()
    {
        // Settings value 1 turns on the "Don't keep activities" developer option, which the start
        // warns about.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        Locale before = Locale.getDefault();
        // The locale is restored in finally so a failing start does not change it for other tests.
        Locale.setDefault(new Locale("pt", "BR"));
        try
        {
            GameStart.start();
        }
        finally
        {
            Locale.setDefault(before);
        }
        // The dialog title comes from the pt-BR strings.
        assertEquals("Aviso", org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aSecondInstanceAskingForTheShopHandsItToTheRunningGameAndCloses()
    {
        CTRTTActivity first = GameStart.start();

        // Built directly rather than through GameStart, so the first instance's process-wide state
        // is kept; only create() runs.
        ActivityController<CTRTTActivity> second = org.robolectric.Robolectric.buildActivity(CTRTTActivity.class,
                new Intent().putExtra(ZActivity.SHOP_KEY, "true")).create();
        // The second instance finishes before building a view, sets ZView.openShop for the running
        // game, and leaves the first one running.
        assertTrue(second.get().isFinishing());
        assertNull(second.get().view);
        assertTrue(ZView.openShop);
        assertFalse(first.isFinishing());
    }
}
