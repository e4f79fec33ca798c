package com.microsoft.appcenter;

import android.app.Application;

import com.microsoft.appcenter.crashes.Crashes;

/**
 * Stand-in for AppCenter's entry class (the AppCenter SDK is not served by Maven Central): keeps
 * the application, log level and user id (a report carries the user id), and starts the Crashes
 * stand-in when the program names it. No network.
 */
public class AppCenter
{
    public static Application application;
    public static int logLevel;
    public static String userId;

    public static void setLogLevel(int level)
    {
        logLevel = level;
    }

    public static void start(Application app, String appSecret, Class... services)
    {
        application = app;
        for (Class service : services)
        {
            if (service == Crashes.class)
            {
                Crashes.start();
            }
        }
    }

    public static void setUserId(String id)
    {
        userId = id;
    }
}
