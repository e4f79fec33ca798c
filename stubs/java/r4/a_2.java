package r4;

import java.io.File;

/**
 * Stand-in for AppCenter's error storage helper, under the obfuscated name the program calls (the
 * AppCenter SDK is not served by Maven Central): a new directory for native minidumps in the files
 * of the application AppCenter was started with.
 */
public class a_2
{
    public static File m()
    {
        File directory = new File(new File(f4.b_2.application.getFilesDir(), "minidump"), String.valueOf(System.currentTimeMillis()));
        directory.mkdirs();
        return directory;
    }
}
