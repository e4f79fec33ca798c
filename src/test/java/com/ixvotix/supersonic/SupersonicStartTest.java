/*
 * Tests how IronSource gets initialised once AdStart has run. The SupersonicInitializer singleton
 * is reset before each test, and every step's effect is read from the "IronSource" log. The
 * engine's settings give the child-directed, do-not-sell and consent values; the segment comes
 * from the game preferences; a user id or the advertising-id fallback starts init. Further tests
 * cover an initialise made before the activity is set, the delayed-init gate, and later COPPA and
 * consent changes. Several steps finish on another thread, so await polls until the expected log
 * line appears.
 */
package com.ixvotix.supersonic;

import static com.ixvotix.core.AdStart.await;
import static com.ixvotix.core.AdStart.engine;
import static com.ixvotix.core.AdStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvotix.core.AdStart;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.ZPreferences;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The ad start (ZF2Plugins from the game's start, ad settings from the engine) initialises IronSource. */
@RunWith(RobolectricTestRunner.class)
public class SupersonicStartTest
{
    @Before
    public void start() throws Exception
    {
        // The initializer is a static singleton, so it is cleared by reflection to let each test
        // initialise again.
        Field instance = SupersonicInitializer.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdStart.start();
    }

    @After
    public void stop()
    {
        AdStart.end();
    }

    @Test
    public void engineStartInitialisesIronSourceWithSettingsSegmentAndUserId() throws Exception
    {
        // the engine keeps the segment in the game's own preferences
        ZPreferences preferences = ServiceLocator.instance().get(ZPreferences.class);
        // Traced through the log below: the name becomes the segment name whales, gender 1 becomes
        // female, creation_date in seconds becomes ucd in milliseconds (1700000000 × 1000), custom
        // lvl becomes custom_lvl, and the unknown "later" key is dropped.
        preferences.setStringForKey("ironsource::segment_definition", "{\"name\":\"whales\",\"age\":30,\"gender\":1,"
                + "\"paying\":true,\"creation_date\":1700000000,\"custom\":{\"lvl\":\"5\"},\"later\":[1]}", true);
        preferences.flush();
        assertFalse(SupersonicInitializer.isInitialized());

        // the engine creates its parts, then asks again
        new AndroidAdSettings();
        new Supersonic();
        AndroidLevelPlayTestSuite testSuite = new AndroidLevelPlayTestSuite();
        // Without a user id only the three settings lines are logged; init waits.
        SupersonicInitializer.initialize();
        assertEquals(Arrays.asList("setMetaData is_child_directed=false", "setMetaData do_not_sell=true", "setConsent false"),
                logged("IronSource"));

        // The user id completes what init needs, so the SDK starts and the engine is told it is
        // initialised.
        SupersonicInitializer.setUserId("user-1");
        engine("com.ixvotix.supersonic.Supersonic.onSupersonicInitialised()");
        assertTrue(SupersonicInitializer.isInitialized());
        // Entries 3 to 5 follow the three settings lines from the initialise call.
        assertEquals(Arrays.asList("setUserId user-1",
                "setSegment whales {age=30, custom_lvl=5, gender=female, paying=true, ucd=1700000000000}",
                "init 60c7f7bd [INTERSTITIAL, REWARDED_VIDEO]"), logged("IronSource").subList(3, 6));

        // activity lifecycle reaches the SDK; the test suite is off in this build
        ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
        ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        // The test suite is off, so launch adds nothing and the pause and resume are the next two
        // entries.
        testSuite.launch();
        assertEquals(Arrays.asList("onPause", "onResume"), logged("IronSource").subList(6, 8));
    }

    @Test
    public void aSegmentValueOfTheWrongTypeDropsOnlyTheSegment()
    {
        ZPreferences preferences = ServiceLocator.instance().get(ZPreferences.class);
        // A boolean custom value drops the whole segment, yet setUserId and init still follow.
        preferences.setStringForKey("ironsource::segment_definition", "{\"name\":\"whales\",\"custom\":{\"vip\":true}}", true);
        preferences.flush();
        new AndroidAdSettings();
        SupersonicInitializer.initialize();
        SupersonicInitializer.setUserId("user-1");
        await(() -> logged("IronSource").contains("init 60c7f7bd [INTERSTITIAL, REWARDED_VIDEO]"));
        assertEquals(Arrays.asList("setUserId user-1", "init 60c7f7bd [INTERSTITIAL, REWARDED_VIDEO]"), logged("IronSource").subList(3, 5));
    }

    @Test
    public void anInitialiseBeforeTheActivityIsSetLeavesALaterOneToStartIt()
    {
        new AndroidAdSettings();
        Activity game = ServiceLocator.instance().activity();
        // With no activity the first initialise cannot start; the second, with the activity back,
        // leaves the settings logged only once, and the pause still reaches the SDK.
        ServiceLocator.instance().setActivity(null);
        SupersonicInitializer.initialize();
        ServiceLocator.instance().setActivity(game);
        SupersonicInitializer.initialize();
        ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
        assertEquals(Arrays.asList("setMetaData is_child_directed=false", "setMetaData do_not_sell=true", "setConsent false", "onPause"),
                logged("IronSource"));
    }

    @Test
    public void withoutUserIdTheFallbackAdvertisingIdStartsItThroughTheDelayedInitGate() throws Exception
    {
        // the game's start asked already, without the engine's settings
        assertTrue(logged("IronSource").isEmpty());

        new AndroidAdSettings();
        new AndroidDelayedInit();
        SupersonicInitializer.initialize();
        // With no user id and the delayed-init gate in place, the SDK is not yet initialised.
        assertFalse(SupersonicInitializer.isInitialized());

        // the 15 s fallback of AdvertisingId, run now
        ScheduledThreadPoolExecutor scheduler =
                (ScheduledThreadPoolExecutor) ServiceLocator.instance().get(ZAdContext.class).getAdThreadScheduler();
        for (Runnable task : scheduler.getQueue())
        {
            // Only the 15 s fallback still has more than 12 s to wait; it is taken out of the
            // queue and run at once.
            if (((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.SECONDS) > 12)
            {
                scheduler.remove(task);
                task.run();
            }
        }
        String id = ServiceLocator.instance().get(ZAdContext.class).getAdvertisingId();
        // The fallback id is 36 characters long and is then used as the IronSource user id.
        assertEquals(36, id.length());
        await(() -> logged("IronSource").contains("setUserId " + id));
        assertTrue(SupersonicInitializer.isInitialized());
        // The delayed-init gate asked the engine exactly once before init went on.
        assertEquals(1, EngineCalls.matching("com.ixvotix.supersonic.AndroidDelayedInit.nativeCanInit()").size());
        engine("com.ixvotix.core.AndroidAdSettings.nativeAdvertisingIdUpdated(" + id + ", false)");
    }

    @Test
    public void consentAndCoppaChangesFromTheEngineReachTheSdk()
    {
        AndroidAdSettings settings = new AndroidAdSettings();
        SupersonicInitializer.initialize();
        settings.notifyCoppaStatusChanged();
        settings.notifyConsentStatusChanged();
        // The changes are applied off the test thread, so the test waits until three more lines
        // follow the first three, in any order.
        await(() -> logged("IronSource").size() == 6);
        assertTrue(logged("IronSource").subList(3, 6).containsAll(Arrays.asList(
                "setMetaData is_child_directed=false", "setMetaData do_not_sell=true", "setConsent false")));
    }
}
