package z4;

import android.os.Process;

/**
 * Stand-in for AppCenter's shutdown helper, under the obfuscated name the program calls (the
 * AppCenter SDK is not served by Maven Central): ends the process with the given status.
 */
public class h_2
{
    public static void a(int status)
    {
        Process.killProcess(Process.myPid());
        System.exit(status);
    }
}
