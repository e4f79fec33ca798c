/*
 * Checks crash reporting through AppCenterProxy. After the game start, a crash given to the
 * default uncaught-exception handler makes the proxy save logs, and the crash still reaches the
 * handler the test installed. A report naming the message and user is sent later. Each test
 * installs its own default handler and puts the old one back afterwards.
 */
package com.zf3.crashes.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash reports: the game's start (ZFInit) starts AppCenter, the engine creates the proxy. The
 * engine's "logs ready" can be given once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCenterProxyTest
{
    private static final String PROXY = "com.zf3.crashes.appcenter.AppCenterProxy.";

    private Thread.UncaughtExceptionHandler original;
    private final List<Throwable> handedOn = new ArrayList<Throwable>();

    @BeforeClass
    public static void loadEngine()
    {
        System.loadLibrary("ctr-tt");
    }

    @Before
    public void start()
    {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Set before the game start; the crash test expects the crash to reach this handler even
        // after the start has run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @After
    public void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crash()
    {
        // Calls the current default handler directly with a made-up exception, so no thread dies
        // and the test goes on.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    }

    private static boolean waitFor(String call, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms until the call is recorded or the time is up. The final check also
        // catches a call that arrived during the last sleep.
        while (EngineCalls.matching(call).isEmpty() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return !EngineCalls.matching(call).isEmpty();
    }

    @Test
    public void crashesAreReportedWithUserAndEngineLog() throws InterruptedException
    {
        GameStart.start();
        AppCenterProxy proxy = new AppCenterProxy();
        assertTrue(new File(proxy.minidumpPath()).isDirectory());

        proxy.setUserId("player-1");
        proxy.notifyLogsReady();
        crash();

        // Saving has happened by the time crash() returns, while cleanup and sending come later,
        // hence the wait.
        assertEquals(1, EngineCalls.matching(PROXY + "saveLogs()").size());
        assertEquals("boom", handedOn.get(0).getMessage());
        assertTrue(waitFor(PROXY + "cleanupLogs()", 5000));
        assertEquals(1, EngineCalls.matching(PROXY + "getLogMessages()").size());
        assertTrue(EngineCalls.matching("onSendingSucceeded").get(0).contains("boom, user player-1"));
    }

    @Test
    public void aProxyMadeBeforeTheStartGetsTheMinidumpFolderOnTheGlThread() throws InterruptedException
    {
        ActivityController<CTRTTActivity> game = GameStart.controller(null);
        // as the engine's log init makes it, before ZView has its renderer
        AppCenterProxy proxy = new AppCenterProxy();
        game.setup();

        assertTrue(waitFor(PROXY + "setupCrashHandler(", 5000));
        // Only one setupCrashHandler call is recorded, and it carries the folder the early proxy
        // reports.
        assertEquals(List.of(PROXY + "setupCrashHandler(" + proxy.minidumpPath() + ")"), EngineCalls.matching("setupCrashHandler"));
    }
}
