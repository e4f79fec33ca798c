package o4;

/**
 * Stand-in for AppCenter's error attachment, under the obfuscated name the program calls (the
 * AppCenter SDK is not served by Maven Central): a text attached to a report under a file name.
 */
public class b_2
{
    public final String text;
    public final String fileName;

    private b_2(String text, String fileName)
    {
        this.text = text;
        this.fileName = fileName;
    }

    public static b_2 n(String text, String fileName)
    {
        return new b_2(text, fileName);
    }
}
