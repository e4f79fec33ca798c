package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource LevelPlay SDK's logger: only the tags of its log lines. */
public class IronSourceLogger
{
    public enum IronSourceTag { API }
}
