package q4;

/**
 * Stand-in for AppCenter's error report, under the obfuscated name the program calls (the AppCenter
 * SDK is not served by Maven Central): the crashed thread, the exception, the user id set at the
 * time and the attachments.
 */
public class a_2
{
    public final String threadName;
    public final Throwable throwable;
    public final String userId;
    public Iterable attachments;

    public a_2(Thread thread, Throwable throwable)
    {
        this.threadName = thread.getName();
        this.throwable = throwable;
        this.userId = f4.b_2.userId;
    }

    @Override
    public String toString()
    {
        return "ErrorReport(" + threadName + ", " + throwable + ", user " + userId + ")";
    }
}
