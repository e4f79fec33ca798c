package com.ironsource.mediationsdk.sdk;

/** Stand-in for the IronSource LevelPlay SDK's segment callback. */
public interface SegmentListener
{
    void onSegmentReceived(String segment);
}
