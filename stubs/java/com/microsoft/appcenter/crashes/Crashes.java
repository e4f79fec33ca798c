package com.microsoft.appcenter.crashes;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppCenter's Crashes service (the AppCenter SDK is not served by Maven Central).
 * Once started, a crash becomes an error report that goes through the listener the program gave
 * (process? confirm? attachments, before sending, sent) on a thread of its own; nothing leaves the
 * device. The minidump directory it answers is the one the program handed to d5.b_2; like the
 * SDK's future, it answers on the main thread after the call has returned.
 */
public class Crashes
{
    private static n4.b_2 listener;
    private static boolean enabled;

    public interface Consumer
    {
        void accept(Object result);
    }

    public static class Future
    {
        private final Object value;

        Future(Object value)
        {
            this.value = value;
        }

        public void a(final Consumer consumer)
        {
            new Handler(Looper.getMainLooper()).post(() -> consumer.accept(value));
        }
    }

    public static void e0(n4.b_2 crashesListener)
    {
        listener = crashesListener;
    }

    public static void c0(boolean value)
    {
        enabled = value;
    }

    public static Future L()
    {
        return new Future(d5.b_2.directory);
    }

    /** Called by the AppCenter stand-in (f4.b_2) when the program starts Crashes. */
    public static void start()
    {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            final q4.a_2 report = new q4.a_2(thread, e);
            if (previous != null)
            {
                previous.uncaughtException(thread, e);
            }
            new Thread(() -> send(report)).start();
        });
    }

    private static void send(q4.a_2 report)
    {
        n4.b_2 current = listener;
        if (!enabled || current == null || !current.f(report) || current.e())
        {
            return;
        }
        report.attachments = current.a(report);
        current.c(report);
        current.d(report);
    }
}
