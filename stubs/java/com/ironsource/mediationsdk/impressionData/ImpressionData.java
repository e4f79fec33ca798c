package com.ironsource.mediationsdk.impressionData;

/** Stand-in for the IronSource LevelPlay SDK's impression report (no data without a network). */
public class ImpressionData
{
}
