/*
 * Drives the game activity under Robolectric through its lifecycle, keys, saved state, window
 * insets and destroy, and checks which renderer engine calls each step produced. Most checks go
 * through engine(), which first waits on the GL thread through gl(), then takes the calls recorded
 * under the renderer prefix and restarts recording. Each assertion therefore sees only the calls
 * made since the previous one. One test also registers a bus subscriber to check the order in
 * which lifecycle events are posted.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowInsets;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zf.ServiceLocator;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lifecycle and input: pause, resume, focus, keys, saved state and insets reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class ZActivityLifecycleTest
{
    /**
     * Qualified-name prefix of the renderer's native methods; filtering by it keeps calls from
     * other classes out of the lists compared below.
     */
    private static final String R = "com.zaldelix.zframework.ZRenderer.";

    /** Waits until the GL thread has run everything queued before. */
    static void gl(ZView view) throws InterruptedException
    {
        // The GL queue runs events in order, so when this runnable counts down, everything queued
        // before it has already run.
        final CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(new Runnable() { public void run() { done.countDown(); } });
        // The five-second bound makes a stuck GL thread fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** The engine calls made by the renderer since the last record(). */
    private static List<String> engine(ZView view) throws InterruptedException
    {
        // The engine calls are made on the GL thread, so reading the record before the wait could
        // miss calls that are still queued.
        gl(view);
        List<String> calls = EngineCalls.matching(R);
        // Recording restarts only after the read, so the next engine() call returns only calls
        // made after this one.
        EngineCalls.record();
        return calls;
    }

    /**
     * Keeps the name of each lifecycle event in arrival order, so one list comparison checks both
     * the set of events and their sequence.
     */
    public static class Subscriber
    {
        final List<String> got = new ArrayList<String>();
        @Subscribe public void on(GameActivityOnCreateCalled e) { got.add("create"); }
        @Subscribe public void on(GameActivityOnStartCalled e) { got.add("start"); }
        @Subscribe public void on(GameActivityOnResumeCalled e) { got.add("resume"); }
        @Subscribe public void on(GameActivityOnPauseCalled e) { got.add("pause"); }
        @Subscribe public void on(GameActivityOnStopCalled e) { got.add("stop"); }
    }

    @Test
    public void theEngineIsPausedAndResumedWithTheActivityAndTheBusHearsIt() throws Exception
    {
        ActivityController<CTRTTActivity> game = GameStart.controller(null);
        Subscriber subscriber = new Subscriber();
        // Registered before setup(), so the create event is heard too.
        ServiceLocator.instance().getEventBus().register(subscriber);
        game.setup();
        ZView view = game.get().view;
        // Setup alone resumes nothing in the engine; the window has no focus yet.
        assertEquals(Arrays.asList(), engine(view));

        game.windowFocusChanged(true);
        assertEquals(Arrays.asList(R + "nativeOnResume()"), engine(view));
        // Pause and stop together give a single nativeOnPause.
        game.pause().stop();
        assertEquals(Arrays.asList(R + "nativeOnPause()"), engine(view));
        game.start().resume();
        assertEquals(Arrays.asList(R + "nativeOnResume()"), engine(view));
        // The bus hears every activity lifecycle step, including create and stop, which make no
        // engine call here.
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "start", "resume"), subscriber.got);
    }

    @Test
    public void onlyAnActiveAndFocusedViewPausesOrResumesTheEngine() throws Exception
    {
        ActivityController<CTRTTActivity> game = GameStart.controller(null).setup();
        ZView view = game.get().view;
        // Focus gained and lost while paused must not reach the engine.
        game.pause();
        game.windowFocusChanged(true);
        game.windowFocusChanged(false);
        assertEquals(Arrays.asList(), engine(view));
        game.resume();
        // Resuming without focus is not enough either.
        assertEquals(Arrays.asList(), engine(view));
        game.windowFocusChanged(true);
        game.windowFocusChanged(false);
        // Once the activity is resumed, gaining focus resumes the engine and losing it pauses the
        // engine.
        assertEquals(Arrays.asList(R + "nativeOnResume()", R + "nativeOnPause()"), engine(view));
    }

    @Test
    public void backAndMenuReachTheEngineOnKeyUpAndBackFinishesWhenNotHandled() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        // KEY_DOWN is consumed, so it returns true, but it calls nothing in the engine and does
        // not finish the activity.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList(), engine(game.view));
        assertFalse(game.isFinishing());

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(Arrays.asList(R + "nativeMenuPressed()"), engine(game.view));
        assertFalse(game.isFinishing());
        // Back on key-up goes to the engine first, and the activity then finishes, because in this
        // run the engine does not handle it.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(R + "nativeBackPressed()"), engine(game.view));
        assertTrue(game.isFinishing());
    }

    @Test
    public void savedStateGoesToTheEngineAndAnEmptyOneIsNotRestored() throws Exception
    {
        ActivityController<CTRTTActivity> game = GameStart.controller(null).setup();
        Bundle state = new Bundle();
        game.saveInstanceState(state);
        // The expected text embeds this Bundle's toString, so the same instance that was saved
        // must reach nativeSaveState.
        assertEquals(Arrays.asList(R + "nativeSaveState(" + state + ")"), engine(game.get().view));

        // An empty Bundle is not passed on to the engine.
        game.restoreInstanceState(new Bundle());
        assertEquals(Arrays.asList(), engine(game.get().view));
        // One entry makes the bundle non-empty, so it is restored this time.
        state.putInt("level", 3);
        game.restoreInstanceState(state);
        assertEquals(Arrays.asList(R + "nativeRestoreState(" + state + ")"), engine(game.get().view));
    }

    @Test
    public void safeAreaInsetsOfCutoutAndBarsReachTheRenderer()
    {
        CTRTTActivity game = GameStart.start();
        // Status bar top 24, navigation bar bottom 48, cutout left 80 and top 30, keyboard bottom
        // 300. The expected safe area (80, 30, 0, 48) takes the largest of the bar and cutout
        // insets on each side: top is max(24, 30) = 30. The keyboard's 300 is left out.
        game.view.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), android.graphics.Insets.of(0, 24, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), android.graphics.Insets.of(0, 0, 0, 48))
                .setInsets(WindowInsets.Type.displayCutout(), android.graphics.Insets.of(80, 30, 0, 0))
                .setInsets(WindowInsets.Type.ime(), android.graphics.Insets.of(0, 0, 0, 300))
                .build());
        androidx.core.graphics.Insets safe = game.view.renderer.safeAreaInsets;
        assertEquals(Arrays.asList(80, 30, 0, 48), Arrays.asList(safe.left, safe.top, safe.right, safe.bottom));
    }

    @Test
    public void theShopAskedForByASecondInstanceOpensOnTheNextRealResumeOnly() throws Exception
    {
        ActivityController<CTRTTActivity> game = GameStart.controller(null).setup();
        game.windowFocusChanged(true);
        // A second instance created with SHOP_KEY only leaves a request behind. Its own lifecycle
        // goes no further than create.
        Robolectric.buildActivity(CTRTTActivity.class, new Intent().putExtra(ZActivity.SHOP_KEY, "true")).create();
        ZView view = game.get().view;
        // The request does not open the shop while the first game stays resumed.
        assertEquals(Arrays.asList(R + "nativeOnResume()"), engine(view));

        game.pause().resume();
        // The shop opens on the next real resume, between the pause and the engine resume, with
        // the extra's value passed as true.
        assertEquals(Arrays.asList(R + "nativeOnPause()", R + "nativeOpenShop(true)", R + "nativeOnResume()"), engine(view));
        game.pause().resume();
        // The request is used up; a later resume does not open the shop again.
        assertEquals(Arrays.asList(R + "nativeOnPause()", R + "nativeOnResume()"), engine(view));
    }

    @Test
    public void theViewsDestroyWaitsForTheEngineAndDropsTheServices()
    {
        CTRTTActivity game = GameStart.start();
        // Calls are read straight after onDestroy with no gl() wait, so nativeOnDestroy must
        // already be recorded when onDestroy returns.
        EngineCalls.record();
        // what ZActivity.onDestroy asks of the view before it ends the process
        game.view.onDestroy();
        assertEquals(Arrays.asList(R + "nativeOnDestroy()"), EngineCalls.matching(R));
        // The destroyed view also clears the activity from the service locator.
        assertNull(ServiceLocator.instance().getActivity());
        game.view.finishJobs();
    }
}
