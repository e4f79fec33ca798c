package com.ixvotix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvotix.ima.interstitial.GoogleImaAdActivity;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.core.ThreadManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Test helper: fills the locator as the start does, and waits for the ad threads and the GL thread. */
public final class AdStart
{
    public static Activity activity;
    public static RelativeLayout layout;

    /** The start: activity, thread manager, GL view, main layout, ad context and settings. */
    public static ZAdContext start()
    {
        ServiceLocator.instance().cleanup();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.instance().setActivity(activity);
        ThreadManager.init();
        GLSurfaceView glView = new GLSurfaceView(activity);
        glView.setRenderer(new GLSurfaceView.Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        ServiceLocator.instance().set(GLSurfaceView.class, glView);
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        ServiceLocator.instance().set(RelativeLayout.class, layout);
        ZAdContext.initialize();
        new AndroidAdSettings();
        EngineCalls.record();
        return ServiceLocator.instance().get(ZAdContext.class);
    }

    private static ActivityController<GoogleImaAdActivity> adActivity;

    /** Starts the ad activity the launcher asked for, as Android would; gives its player view. */
    public static VideoView adActivityPlayer()
    {
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleImaAdActivity.class.getName(), started.getComponent().getClassName());
        adActivity = Robolectric.buildActivity(GoogleImaAdActivity.class, started).setup();
        ViewGroup content = adActivity.get().findViewById(android.R.id.content);
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Android destroys the ad activity once it has finished; that frees the player slot. */
    public static void endAdActivity()
    {
        if (adActivity != null && adActivity.get().isFinishing())
        {
            adActivity.pause().stop().destroy();
        }
        adActivity = null;
    }

    /** Runs the main looper until an engine call containing the part arrives; gives those calls. */
    public static List<String> engine(String part)
    {
        long end = System.currentTimeMillis() + 10000;
        while (EngineCalls.matching(part).isEmpty())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("no engine call " + part + " in " + EngineCalls.all());
            }
            idle();
        }
        return EngineCalls.matching(part);
    }

    /** Runs what is posted to the main looper, after a short wait for the other threads. */
    public static void idle()
    {
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
