package n4;

/**
 * Stand-in for AppCenter's crashes listener, under the obfuscated name the program calls (the
 * AppCenter SDK is not served by Maven Central).
 */
public interface b_2
{
    /** The attachments of a report. */
    Iterable a(q4.a_2 errorReport);

    /** Sending a report failed. */
    void b(q4.a_2 errorReport, Exception exception);

    /** A report is about to be sent. */
    void c(q4.a_2 errorReport);

    /** A report was sent. */
    void d(q4.a_2 errorReport);

    /** Whether reports wait for the user's confirmation. */
    boolean e();

    /** Whether a report is processed at all. */
    boolean f(q4.a_2 errorReport);
}
