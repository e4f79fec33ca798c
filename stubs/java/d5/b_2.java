package d5;

/**
 * Stand-in for AppCenter's native crash setup, under the obfuscated name the program calls (the
 * AppCenter SDK is not served by Maven Central): keeps the minidump directory the program gives,
 * which Crashes.getMinidumpDirectory() answers.
 */
public class b_2
{
    public static String directory;

    public static void f(String minidumpDirectory)
    {
        directory = minidumpDirectory;
    }
}
