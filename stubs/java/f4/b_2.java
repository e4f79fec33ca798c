package f4;

import android.app.Application;

import com.microsoft.appcenter.crashes.Crashes;

/**
 * Stand-in for AppCenter's entry class, under the obfuscated name the program calls (the AppCenter
 * SDK is not served by Maven Central): keeps the application, log level and user id (a report
 * carries the user id), and starts the Crashes stand-in when the program names it. No network.
 */
public class b_2
{
    public static Application application;
    public static int logLevel;
    public static String userId;

    public static void v(int level)
    {
        logLevel = level;
    }

    public static void x(Application app, String appSecret, Class... services)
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

    public static void w(String id)
    {
        userId = id;
    }
}
