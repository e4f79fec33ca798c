/*
 * Routes the app's Java log calls into five private native logging functions, one per severity
 * (debug, info, verbose, error, warning). The public methods are thin wrappers, and several are
 * exact duplicates under two names, such as error and errorLog. The variants that take a Throwable
 * append its stack trace, from android.util.Log.getStackTraceString, after a newline, so the
 * native side receives a single message string. warningMessage sends an empty tag. The @FastNative
 * annotation asks the Android runtime for a cheaper JNI transition on these calls.
 */
package com.zf3.core;

import android.util.Log;

import dalvik.annotation.optimization.FastNative;

public abstract class ZLog {
    public static void debug(String tag, String msg)
    {
        logDebug(tag, msg);
    }
    public static void error(String tag, String msg)
    {
        logError(tag, msg);
    }
    public static void errorWithException(String tag, String msg, Throwable e)
    {
        // Joins the message and trace with a newline: msg "load failed" becomes "load failed\n"
        // followed by the full trace text.
        logError(tag, String.format("%s\n%s", msg, Log.getStackTraceString(e)));
    }
    public static void info(String tag, String msg)
    {
        logInfo(tag, msg);
    }
    public static void verbose(String tag, String msg)
    {
        logVerbose(tag, msg);
    }

    public static void debugLog(String tag, String msg)
    {
        logDebug(tag, msg);
    }
    public static void debugWithException(String tag, String msg, Throwable e)
    {
        logDebug(tag, String.format("%s\n%s", msg, Log.getStackTraceString(e)));
    }
    public static void errorLog(String tag, String msg)
    {
        logError(tag, msg);
    }
    public static void errorLogWithException(String tag, String msg, Throwable e)
    {
        logError(tag, String.format("%s\n%s", msg, Log.getStackTraceString(e)));
    }
    public static void infoLog(String tag, String msg)
    {
        logInfo(tag, msg);
    }
    public static void verboseLog(String tag, String msg)
    {
        logVerbose(tag, msg);
    }
    public static void warning(String tag, String msg)
    {
        logWarning(tag, msg);
    }
    public static void warningWithException(String tag, String msg, Throwable e) { logWarning(tag, String.format("%s\n%s", msg, Log.getStackTraceString(e))); }
    /**
     * Has no tag parameter, so it always passes "" as the tag.
     */
    public static void warningMessage(String msg) { logWarning("", msg); }
    public static void warningLog(String tag, String msg) { logWarning(tag, msg); }
    public static void warningLogWithException(String tag, String msg, Throwable e) { logWarning(tag, String.format("%s\n%s", msg, Log.getStackTraceString(e))); }


    @FastNative
    private static native void logDebug(String tag, String msg);

    @FastNative
    private static native void logInfo(String tag, String msg);

    @FastNative
    private static native void logVerbose(String tag, String msg);

    @FastNative
    private static native void logError(String tag, String msg);

    @FastNative
    private static native void logWarning(String tag, String msg);


    /**
     * Constants are declared from Trace to Error, so ordinal() runs from Trace = 0 to Error = 4.
     */
    public static enum LogLevel {
        Trace,
        Debug,
        Info,
        Warning,
        Error
    }

}
