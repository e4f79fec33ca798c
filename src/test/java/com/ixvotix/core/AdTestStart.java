package com.ixvotix.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.core.ThreadManager;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Test helper for the ad tests: fills the locator as the start does (activity, thread manager, a
 * GL view whose thread runs queued events), and ends it as the activity's destroy does.
 */
public final class AdTestStart
{
    private AdTestStart() {}

    public static Activity start()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.instance().setActivity(activity);
        ThreadManager.init();
        GLSurfaceView view = new GLSurfaceView(activity);
        view.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        ServiceLocator.instance().set(GLSurfaceView.class, view);
        EngineCalls.record();
        return activity;
    }

    public static void stop()
    {
        ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        ZAdContext adContext = ServiceLocator.instance().get(ZAdContext.class);
        if (adContext != null)
        {
            adContext.getAdThreadScheduler().shutdownNow();
        }
        ServiceLocator.instance().cleanup();
    }

    /** Runs what was posted to the main thread until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition)
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
        {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until a call containing the part has reached the engine. */
    public static void awaitEngine(String part)
    {
        await(() -> !EngineCalls.matching(part).isEmpty());
    }

    /** What a stand-in logged under its tag ("IronSource", "UMP"). */
    public static List<String> logged(String tag)
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            lines.add(item.msg);
        }
        return lines;
    }
}
