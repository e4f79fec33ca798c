package com.ixvotix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvotix.ima.interstitial.GoogleImaAdActivity;
import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;
import com.zf.ServiceLocator;
import com.zf3.core.events.GameActivityOnDestroyCalled;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the ad tests: the game started as Android starts it (ZView, then ZFInit, which
 * starts ZF2Plugins); the engine's part is the tests'. Also the ad activity, waits and stand-in logs.
 */
public final class AdStart
{
    private AdStart() {}

    public static CTRTTActivity game;
    private static ActivityController<GoogleImaAdActivity> adActivity;

    /** Starts the game; gives the ad context its start made. */
    public static ZAdContext start()
    {
        game = GameStart.start();
        return ServiceLocator.instance().get(ZAdContext.class);
    }

    /** The game's main layout: the one ZView sits in. */
    public static RelativeLayout layout()
    {
        return (RelativeLayout) game.view.getParent();
    }

    /** Starts the ad activity the launcher asked for (Robolectric starts none the app's manifest lacks); gives its player view. */
    public static VideoView adActivityPlayer()
    {
        idle();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GoogleImaAdActivity.class.getName(), started.getComponent().getClassName());
        adActivity = Robolectric.buildActivity(GoogleImaAdActivity.class, started).setup();
        ViewGroup content = adActivity.get().findViewById(android.R.id.content);
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The ad activity adActivityPlayer started. */
    public static GoogleImaAdActivity adActivity()
    {
        return adActivity.get();
    }

    /** Ends a test as the activity's destroy would, short of ending the process; Android destroys a finished ad activity. */
    public static void end()
    {
        if (adActivity != null && adActivity.get().isFinishing())
        {
            adActivity.pause().stop().destroy();
        }
        adActivity = null;
        ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        ZAdContext adContext = ServiceLocator.instance().get(ZAdContext.class);
        if (adContext != null)
        {
            adContext.getAdThreadScheduler().shutdownNow();
        }
    }

    /** Runs what was posted to the main thread until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition)
    {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); ++i)
        {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until a call containing the part has reached the engine. */
    public static void engine(String part)
    {
        await(() -> !EngineCalls.matching(part).isEmpty());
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
