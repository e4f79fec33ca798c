package com.microsoft.appcenter.crashes.utils;

import com.microsoft.appcenter.AppCenter;

import java.io.File;

/**
 * Stand-in for AppCenter's error storage helper (the AppCenter SDK is not served by Maven Central):
 * a new directory for native minidumps in the files of the application AppCenter was started with.
 */
public class ErrorLogHelper
{
    public static File getNewMinidumpDirectory()
    {
        File directory = new File(new File(AppCenter.application.getFilesDir(), "minidump"), String.valueOf(System.currentTimeMillis()));
        directory.mkdirs();
        return directory;
    }
}
