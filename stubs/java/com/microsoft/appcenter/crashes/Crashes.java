package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterFuture;

/**
 * Stand-in for AppCenter's Crashes service (the AppCenter SDK is not served by Maven Central).
 * Once started, a crash becomes an error report that goes through the listener the program gave
 * (process? confirm? attachments, before sending, sent) on a thread of its own; nothing leaves the
 * device. The minidump directory it answers is the one the program handed to d5.b_2; like the
 * SDK's future, it answers on the main thread after the call has returned.
 */
public class Crashes
{
    private static CrashesListener listener;
    private static boolean enabled;

    public static void setListener(CrashesListener crashesListener)
    {
        listener = crashesListener;
    }

    public static void setEnabled(boolean value)
    {
        enabled = value;
    }

    public static AppCenterFuture<String> getMinidumpDirectory()
    {
        return new AppCenterFuture<String>(d5.b_2.directory);
    }

    /** Called by the AppCenter stand-in when the program starts Crashes. */
    public static void start()
    {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            final ErrorReport report = new ErrorReport(thread, e);
            if (previous != null)
            {
                previous.uncaughtException(thread, e);
            }
            new Thread(() -> send(report)).start();
        });
    }

    private static void send(ErrorReport report)
    {
        CrashesListener current = listener;
        if (!enabled || current == null || !current.shouldProcess(report) || current.shouldAwaitUserConfirmation())
        {
            return;
        }
        report.attachments = current.getErrorAttachments(report);
        current.onBeforeSending(report);
        current.onSendingSucceeded(report);
    }
}
