package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Stand-in for the IronSource LevelPlay SDK's ad info (no data without a network). */
public class AdInfo
{
}
