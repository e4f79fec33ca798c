package com.ironsource.mediationsdk.impressionData;

/** Stand-in for the IronSource LevelPlay SDK's impression callback. */
public interface ImpressionDataListener
{
    void onImpressionSuccess(ImpressionData impressionData);
}
