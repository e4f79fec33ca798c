package com.ixvotix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvotix.ima.interstitial.GoogleImaAdActivity;
import com.zf.ServiceLocator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the DFP and IMA tests: the start with the main layout and ad context, the ad activity. */
public final class AdStart
{
    public static Activity activity;
    public static RelativeLayout layout;

    /** The start (AdTestStart) with the main layout, the ad context and the ad settings. */
    public static ZAdContext start()
    {
        activity = AdTestStart.start();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        ServiceLocator.instance().set(RelativeLayout.class, layout);
        ZAdContext.initialize();
        new AndroidAdSettings();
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

    /** Ends a test: Android destroys the ad activity once it has finished (that frees the player slot); then AdTestStart.stop. */
    public static void end()
    {
        if (adActivity != null && adActivity.get().isFinishing())
        {
            adActivity.pause().stop().destroy();
        }
        adActivity = null;
        AdTestStart.stop();
    }

    /** Waits until a call containing the part has reached the engine. */
    public static void engine(String part)
    {
        AdTestStart.awaitEngine(part);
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
