/*
 * Connects App Center crash reporting to a native log buffer and a native crash handler.
 * initAppcenter wraps the default uncaught-exception handler so native logs are saved first. It
 * registers a Crashes listener that waits on a latch until notifyLogsReady is called, then
 * attaches the native log text as "log.txt", and clears the logs once a report has been sent. The
 * constructor publishes the instance that these static callbacks use, and the instance and
 * minidumpDirectory are read and written under the shared lock. The minidump directory comes back
 * asynchronously from the SDK and is passed to setupCrashHandler on the GL thread.
 */
package com.zf3.crashes.appcenter;

import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.crashes.utils.ErrorLogHelper;
import com.microsoft.appcenter.utils.ShutdownHelper;
import com.zf3.core.ZLog;

import com.zf.services.IThreadManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import com.zf.ServiceLocator;

public class AppCenterProxy
{
    private static String minidumpDirectory;
    private static final Object lock = new Object();
    /**
     * Count of 1: getErrorAttachments blocks without a timeout until notifyLogsReady has counted
     * down once, and later countDowns change nothing.
     */
    private static final CountDownLatch logsReadyLatch = new CountDownLatch(1);
    /**
     * Latest constructed object; each static callback checks it for null under lock and skips the
     * native call while it is unset.
     */
    private static AppCenterProxy instance;

    /**
     * Constructing again replaces the previously published instance.
     */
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


    /**
     * Always true, so the early return in initAppcenter is never taken.
     */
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
            // Saving the native logs before delegating means they are written out before the
            // previous handler runs.
            synchronized (lock) {
                if (instance != null) {
                    // save logs on crash
                    instance.saveLogs();
                }
            }
            if(defaultExceptionHandler != null) {
                defaultExceptionHandler.uncaughtException(thread, e);
            } else {
                // With no previous handler, App Center's ShutdownHelper ends the process, passing
                // 10 as the status.
                ShutdownHelper.shutdown(10);
            }
        });

        Crashes.setListener(new CrashesListener() {

            @Override
            public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport errorReport) {
                try {
                    // If the wait is interrupted, the trace is printed and the method goes on to
                    // read the logs without waiting further.
                    logsReadyLatch.await();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (lock) {
                    if (instance != null) {
                        String logMessages = instance.getLogMessages();
                        // Null or empty log text gives no attachment; the warning is logged and
                        // null is returned, meaning nothing is attached.
                        if (logMessages != null && !logMessages.isEmpty()) {
                            return Arrays.asList(ErrorAttachmentLog.attachmentWithText(logMessages, "log.txt"));
                        }
                    }
                }

                ZLog.warningLog("AppCenter", String.format("getErrorAttachments %s: %s", errorReport, "no logs attached"));
                return null;
            }

            @Override
            public void onSendingFailed(ErrorReport errorReport, Exception exception) {
                ZLog.warningLogWithException("AppCenter", String.format("onSendingFailed %s", errorReport), exception);
            }

            @Override
            public void onBeforeSending(ErrorReport errorReport) {
                ZLog.verbose("AppCenter", String.format("onBeforeSending %s", errorReport));
            }

            @Override
            public void onSendingSucceeded(ErrorReport errorReport) {
                ZLog.verbose("AppCenter", String.format("onSendingSucceeded %s", errorReport));
                // clean up logs on successfully send of crash report
                synchronized (lock) {
                    // cleanupLogs runs only after a successful send; onSendingFailed leaves the
                    // logs untouched.
                    if (instance != null) {
                        instance.cleanupLogs();
                    }
                }
            }

            @Override
            public boolean shouldAwaitUserConfirmation() {
                // false lets reports be sent without asking the user.
                return false;
            }

            @Override
            public boolean shouldProcess(ErrorReport errorReport) {
                return true;
            }
        });

        ZLog.verbose("AppCenter", "init appcenter sdk");
        AppCenter.setLogLevel(Log.INFO);
        // Starts Analytics and Crashes against the current activity's Application; the Crashes
        // calls below depend on this start having run.
        AppCenter.start(ServiceLocator.getInstance().getActivity().getApplication(), "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);

        Crashes.setEnabled(true);

        // Gives minidumpDirectory a value at once; the future callback below overwrites it once it
        // completes.
        minidumpDirectory = ErrorLogHelper.getNewMinidumpDirectory().getAbsolutePath();
        d5.b_2.f(minidumpDirectory);

        // The callback stores the reported path even when it is null, but schedules
        // setupCrashHandler only when the path exists on disk and an instance has been
        // constructed.
        Crashes.getMinidumpDirectory().thenAccept(minidumpDirectoryPath -> {
            ZLog.verbose("AppCenter", String.format("getMinidumpDirectory %s", minidumpDirectoryPath));
            synchronized (lock) {
                minidumpDirectory = minidumpDirectoryPath;
                if (minidumpDirectoryPath != null && (new File(minidumpDirectoryPath)).exists() && instance != null) {
                    IThreadManager gameThreadRunner = ServiceLocator.getInstance().getService(IThreadManager.class);
                    gameThreadRunner.runOnGLThread(() -> {
                        instance.setupCrashHandler(minidumpDirectoryPath);
                    });
                }
            }
        });
    }

    /**
     * Read under lock because the future callback writes the field from another thread.
     */
    public String minidumpPath() {
        synchronized (lock) {
            return minidumpDirectory;
        }
    }

    public void notifyLogsReady() { logsReadyLatch.countDown(); }

    public void setUserId(String userId) {
        AppCenter.setUserId(userId);
        Crashes.getMinidumpDirectory();
    }
}
