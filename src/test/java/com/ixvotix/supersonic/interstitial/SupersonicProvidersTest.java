/*
 * Tests the provider path: a provider's request() goes through the Supersonic wrappers to
 * IronSource, the engine is told the request succeeded or failed, and handles that the engine
 * builds from the ZAdContext are checked for validity and shown. A handle's validity comes from
 * shared ad state, not from the object the engine was told about, so a fresh handle can be shown
 * after a successful request and is invalid once that ad has been shown. The tests also cover a
 * 12-second request timeout, which they fire by taking its task off the ad thread scheduler,
 * cancel(), being offline, and a video that is available before the wrapper has stored its
 * availability. IronSource state carries over between tests, so the timeout test first uses up any
 * interstitial left ready.
 */
package com.ixvotix.supersonic.interstitial;

import static com.ixvotix.core.AdStart.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ixvotix.core.AdStart;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The provider path: request through the wrappers, the handle the engine gets, its show. */
@RunWith(RobolectricTestRunner.class)
public class SupersonicProvidersTest
{
    /**
     * Handles and providers report under different class names, so each kind has two prefixes.
     */
    private static final String INTERSTITIAL = "com.ixvotix.supersonic.interstitial.SupersonicInterstitial.";
    private static final String INTERSTITIAL_PROVIDER = "com.ixvotix.supersonic.interstitial.SupersonicInterstitialProvider.";
    private static final String VIDEO = "com.ixvotix.supersonic.interstitial.SupersonicVideo.";
    private static final String VIDEO_PROVIDER = "com.ixvotix.supersonic.interstitial.SupersonicVideoProvider.";

    @Before
    public void start()
    {
        AdStart.start();
    }

    @After
    public void stop()
    {
        AdStart.end();
    }

    private static ZAdContext adContext()
    {
        // Looked up anew on each call; handles are built from it and the ad thread scheduler is
        // taken from it.
        return ServiceLocator.instance().get(ZAdContext.class);
    }

    @Test
    public void interstitialIsRequestedShownAndClosedWithItsEventsOnTheGameThread()
    {
        SupersonicInterstitialProvider provider = SupersonicInterstitialProvider.create();
        provider.request();
        // The prefix stops at "@" because the rest is the handle's identity hash.
        engine(INTERSTITIAL_PROVIDER + "notifyInterstitialRequestSucceeded(com.ixvotix.supersonic.interstitial.SupersonicInterstitial@");

        // the engine shows the handle it got
        SupersonicInterstitial interstitial = new SupersonicInterstitial(adContext());
        // A new handle sees the loaded ad, though it is not the object passed to the engine.
        assertTrue(interstitial.isValid());
        assertTrue(interstitial.show());
        engine(INTERSTITIAL + "notifyInterstitialWasClosed(true)");
        // Exactly one show started and no error was reported.
        assertEquals(1, EngineCalls.matching(INTERSTITIAL + "notifyInterstitialWillBeShown()").size());
        assertTrue(EngineCalls.matching(INTERSTITIAL + "notifyInterstitialError()").isEmpty());
        // shown once: a new one must be requested
        assertFalse(interstitial.isValid());
        assertFalse(interstitial.show());
    }

    @Test
    public void aRequestWithoutAnswerFailsOnceAfterTwelveSeconds()
    {
        // A ready interstitial would answer the request at once; showing it and draining the main
        // looper uses it up, so the request has to wait.
        if (IronSource.isInterstitialReady())
        {
            IronSource.showInterstitial(); // an interstitial left ready by an earlier test
            shadowOf(Looper.getMainLooper()).idle();
        }
        SupersonicInterstitialProvider provider = SupersonicInterstitialProvider.create();
        provider.request();
        // The scheduler is used as a ScheduledThreadPoolExecutor so its queue and task delays can
        // be read.
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) adContext().getAdThreadScheduler();
        for (Runnable task : scheduler.getQueue())
        {
            long delay = ((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.SECONDS);
            // getDelay in whole seconds rounds down, so a 12-second task read a little after
            // scheduling shows 11 (e.g. 11970 ms gives 11); the window (10, 12] picks it out from
            // tasks with other delays.
            if (delay > 10 && delay <= 12)
            {
                // Removing the task first keeps the executor from running it a second time.
                scheduler.remove(task);
                task.run();
            }
        }
        engine(INTERSTITIAL_PROVIDER + "notifyInterstitialRequestFailed()");
        // the late load answer is not passed on
        shadowOf(Looper.getMainLooper()).idle();
        // Only the failure reached the engine; no success followed it after the main looper was
        // drained.
        assertEquals(1, EngineCalls.matching(INTERSTITIAL_PROVIDER).size());
    }

    @Test
    public void rewardedVideoIsRequestedAndShownUntilClosedWithTheAward()
    {
        SupersonicVideoProvider provider = SupersonicVideoProvider.create();
        provider.request();
        // The success names a SupersonicVideo handle, under the video provider's prefix.
        engine(VIDEO_PROVIDER + "notifyInterstitialRequestSucceeded(com.ixvotix.supersonic.interstitial.SupersonicVideo@");

        SupersonicVideo video = new SupersonicVideo(adContext());
        assertTrue(video.isValid());
        assertTrue(video.show());
        engine(VIDEO + "notifyInterstitialWasClosed(true)");
        // One show started; the test then waits for the close with true.
        assertEquals(1, EngineCalls.matching(VIDEO + "notifyInterstitialWillBeShown()").size());

        // invalidated or offline, the handle is not shown
        video.invalidate();
        assertFalse(video.show());
        // With no active network a new handle refuses to show, even though the ad state is
        // unchanged.
        shadowOf((ConnectivityManager) ServiceLocator.instance().activity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(new SupersonicVideo(adContext()).show());
    }

    @Test
    public void aVideoAvailableAtStartIsValidOnTheGameThread() throws Exception
    {
        // as at startup: no availability stored yet, while IronSource has a video
        Field ready = SupersonicVideoWrapper.class.getDeclaredField("m_isReady");
        // The private availability flag is cleared to match the state before any availability
        // event has arrived.
        ready.setAccessible(true);
        ((AtomicBoolean) ready.get(SupersonicVideoWrapper.getInstance())).set(false);
        // The SDK still reports a rewarded video, so validity has to come from asking the SDK.
        assertTrue(IronSource.isRewardedVideoAvailable());
        AtomicBoolean valid = new AtomicBoolean();
        // Validity is checked on a separate thread that stands for the game thread; join() makes
        // the result visible before it is read.
        Thread gameThread = new Thread(() -> valid.set(new SupersonicVideo(adContext()).isValid()));
        gameThread.start();
        gameThread.join();
        assertTrue(valid.get());
    }

    @Test
    public void cancelEndsARequestWithOneFailureAndTheLateAnswerIsDropped()
    {
        SupersonicVideoProvider provider = SupersonicVideoProvider.create();
        // A second request() while one is pending is part of the case: after cancel() the engine
        // still gets one failure, not two.
        provider.request();
        provider.request();
        provider.cancel();
        engine(VIDEO_PROVIDER + "notifyInterstitialRequestFailed()");
        shadowOf(Looper.getMainLooper()).idle();
        // After draining the main looper the provider has reported exactly once, so a late load
        // answer was not passed on.
        assertEquals(1, EngineCalls.matching(VIDEO_PROVIDER).size());
    }
}
