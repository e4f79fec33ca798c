package com.zaldelix.zframework;

import com.zaldelix.zframework.utils.ZLog;

/**
 * The default handler for exceptions no thread caught: logs the exception, then hands it on to the
 * handler that was the default before.
 */
public class ZDeadThreadController implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        ZLog.e("ZDeadThreadController", "Uncaught exception in thread " + thread.getName(), exception);
        if (previousHandler != null)
        {
            previousHandler.uncaughtException(thread, exception);
        }
    }
}
