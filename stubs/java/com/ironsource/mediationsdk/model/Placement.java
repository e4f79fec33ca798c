package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource LevelPlay SDK's placement (no data without a network). */
public class Placement
{
}
