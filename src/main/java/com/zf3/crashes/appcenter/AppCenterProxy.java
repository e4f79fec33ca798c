package com.zf3.crashes.appcenter;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.zf3.core.ZLog;

import com.zf.services.IThreadManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import com.zf.ServiceLocator;

import n4.b_2;

import z4.h_2;

public class AppCenterProxy
{
    private static String minidumpDirectory;
    private static final Object lock = new Object();
    private static final CountDownLatch logsReadyLatch = new CountDownLatch(1);
    private static AppCenterProxy instance;

    public AppCenterProxy() {
        ZLog.verbose("AppCenter", "init native part");
        synchronized (lock) {
            instance = this;
        }
    }

    private native void saveLogs();

    private native void cleanupLogs();

    private native String getLogMessages();

    private native void setupCrashHandler(String minidumpDirectoryPath);


    public static boolean isEnabled() {
        return true;
    }

    public static void initAppcenter() {

        if (!AppCenterProxy.isEnabled()) {
            return;
        }

        // get default uncaught exception handler
        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // wrap default exception handler
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (lock) {
                if (instance != null) {
                    // save logs on crash
                    instance.saveLogs();
                }
            }
            if(defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(thread, e);
            } else {
                h_2.a(10);
            }
        });

        Crashes.e0(new b_2() {

            @Override
            public Iterable a(q4.a_2 errorReport) {
                try {
                    logsReadyLatch.await();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (lock) {
                    if (instance != null) {
                        String logMessages = instance.getLogMessages();
                        if (logMessages != null && !logMessages.isEmpty()) {
                            return Arrays.asList(o4.b_2.n(logMessages, "log.txt"));
                        }
                    }
                }

                ZLog.warningLog("AppCenter", String.format("getErrorAttachments %s: %s", errorReport, "no logs attached"));
                return null;
            }

            @Override
            public void b(q4.a_2 errorReport, Exception exception) {
                ZLog.warningLogWithException("AppCenter", String.format("onSendingFailed %s", errorReport), exception);
            }

            @Override
            public void c(q4.a_2 errorReport) {
                ZLog.verbose("AppCenter", String.format("onBeforeSending %s", errorReport));
            }

            @Override
            public void d(q4.a_2 errorReport) {
                ZLog.verbose("AppCenter", String.format("onSendingSucceeded %s", errorReport));
                // clean up logs on successfully send of crash report
                synchronized (lock) {
                    if (instance != null) {
                        instance.cleanupLogs();
                    }
                }
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public boolean f(q4.a_2 errorReport) {
                return true;
            }
        });

        ZLog.verbose("AppCenter", "init appcenter sdk");
        f4.b_2.v(4);
        f4.b_2.x(ServiceLocator.getInstance().getActivity().getApplication(), "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);

        Crashes.c0(true);

        minidumpDirectory = r4.a_2.m().getAbsolutePath();
        d5.b_2.f(minidumpDirectory);

        Crashes.L().a(result -> {
            String minidumpDirectoryPath = (String) result;
            ZLog.verbose("AppCenter", String.format("getMinidumpDirectory %s", minidumpDirectoryPath));
            synchronized (lock) {
                minidumpDirectory = minidumpDirectoryPath;
                if (minidumpDirectoryPath != null && (new File(minidumpDirectoryPath)).exists() && instance != null) {
                    IThreadManager gameThreadRunner = (IThreadManager) ServiceLocator.getInstance().getService(IThreadManager.class);
                    gameThreadRunner.runOnGLThread(() -> {
                        instance.setupCrashHandler(minidumpDirectoryPath);
                    });
                }
            }
        });
    }

    public String minidumpPath() {
        synchronized (lock) {
            return minidumpDirectory;
        }
    }

    public void notifyLogsReady() { logsReadyLatch.countDown(); }

    public void setUserId(String userId) {
        f4.b_2.w(userId);
        Crashes.L();
    }
}
