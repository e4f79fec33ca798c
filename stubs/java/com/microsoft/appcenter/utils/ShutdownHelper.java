package com.microsoft.appcenter.utils;

import android.os.Process;

/**
 * Stand-in for AppCenter's shutdown helper (the AppCenter SDK is not served by Maven Central): ends
 * the process with the given status.
 */
public class ShutdownHelper
{
    public static void shutdown(int status)
    {
        Process.killProcess(Process.myPid());
        System.exit(status);
    }
}
