package com.zaldelix.zframework;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the engine stand-in prints each native call as one "[ctr-tt] ..." line through
 * System.out; this keeps those lines so a test can see what reached the engine.
 */
public final class EngineCalls extends PrintStream
{
    private static final String PREFIX = "[ctr-tt] ";
    private static final List<String> calls = new ArrayList<String>();

    private EngineCalls(PrintStream out)
    {
        super(out, true);
    }

    /** Starts a new record; call before the code under test runs. */
    public static synchronized void record()
    {
        if (!(System.out instanceof EngineCalls))
        {
            System.setOut(new EngineCalls(System.out));
        }
        calls.clear();
    }

    /** The calls since record(), without the prefix, e.g. "com.zaldelix.zframework.ZView.nativeInitLog()". */
    public static synchronized List<String> all()
    {
        return new ArrayList<String>(calls);
    }

    /** The calls whose text contains the given part. */
    public static List<String> matching(String part)
    {
        List<String> found = new ArrayList<String>();
        for (String call : all())
        {
            if (call.contains(part))
            {
                found.add(call);
            }
        }
        return found;
    }

    @Override
    public void println(String line)
    {
        if (line != null && line.startsWith(PREFIX))
        {
            synchronized (EngineCalls.class)
            {
                calls.add(line.substring(PREFIX.length()));
            }
        }
        super.println(line);
    }
}
