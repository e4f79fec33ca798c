package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource LevelPlay SDK's log callback. */
public interface LogListener
{
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
