package com.ironsource.mediationsdk.sdk;

/** Stand-in for the IronSource LevelPlay SDK's init completion callback. */
public interface InitializationListener
{
    void onInitializationComplete();
}
