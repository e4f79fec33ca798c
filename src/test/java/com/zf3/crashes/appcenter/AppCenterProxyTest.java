package com.zf3.crashes.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Crash reports: the start calls initAppcenter, the engine creates the proxy later. The engine's
 * "logs ready" can be given once per process, so the test without it runs first (name order).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppCenterProxyTest
{
    private static final String PROXY = "com.zf3.crashes.appcenter.AppCenterProxy.";

    private Thread.UncaughtExceptionHandler original;
    private final List<Throwable> handedOn = new ArrayList<Throwable>();
    private final List<Runnable> glThread = new ArrayList<Runnable>();

    @BeforeClass
    public static void loadEngine()
    {
        System.loadLibrary("ctr-tt");
    }

    @Before
    public void start()
    {
        original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        ServiceLocator.instance().clear();
        ServiceLocator.instance().registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ServiceLocator.instance().set(IThreadManager.class, new IThreadManager()
        {
            public void runOnGLThread(Runnable runnable) { glThread.add(runnable); }
            public void runOnUIThread(Runnable runnable) { runnable.run(); }
        });
        EngineCalls.record();
    }

    @After
    public void restoreHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crash()
    {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    }

    private static boolean waitFor(String call, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (EngineCalls.matching(call).isEmpty() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return !EngineCalls.matching(call).isEmpty();
    }

    @Test
    public void crashReportWaitsForTheEngineLogsOnlySoLong() throws InterruptedException
    {
        AppCenterProxy.initAppcenter();
        new AppCenterProxy();
        long start = System.currentTimeMillis();
        crash();

        assertTrue(waitFor(PROXY + "cleanupLogs()", 20000));
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertEquals(1, EngineCalls.matching("no logs attached").size());
    }

    @Test
    public void initAppcenterAtTheStartThenCrashesAreReportedWithUserAndEngineLog() throws InterruptedException
    {
        AppCenterProxy.initAppcenter();
        AppCenterProxy proxy = new AppCenterProxy();
        assertTrue(new File(proxy.minidumpPath()).isDirectory());

        proxy.setUserId("player-1");
        proxy.notifyLogsReady();
        crash();

        assertEquals(1, EngineCalls.matching(PROXY + "saveLogs()").size());
        assertEquals("boom", handedOn.get(0).getMessage());
        assertTrue(waitFor(PROXY + "cleanupLogs()", 5000));
        assertEquals(1, EngineCalls.matching(PROXY + "getLogMessages()").size());
        assertTrue(EngineCalls.matching("onSendingSucceeded").get(0).contains("boom, user player-1"));
    }

    @Test
    public void minidumpPathGoesToTheEngineOnTheGlThreadWhenItsProxyIsThere()
    {
        AppCenterProxy proxy = new AppCenterProxy();
        AppCenterProxy.initAppcenter();

        assertEquals(1, glThread.size());
        glThread.get(0).run();
        assertEquals(List.of(PROXY + "setupCrashHandler(" + proxy.minidumpPath() + ")"), EngineCalls.matching("setupCrashHandler"));
    }
}
