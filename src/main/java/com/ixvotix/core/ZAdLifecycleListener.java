package com.ixvotix.core;

/**
 * Receives back-navigation and MainActivity lifecycle events. Implementations are called for each
 * transition, so each method should return quickly.
 */
public interface ZAdLifecycleListener
{
    /**
     * The applications is going to navigate back.
     *
     * @return If it returns <code>true</code>, the event has been consumed and additional back handling will not take place.
     * If it returns <code>false</code>, the event will be consumed by the system.
     */
    boolean onBackPressed();

    /**
     * Notification about MainActivity becoming started.
     */
    void onMainActivityStarted();

    /**
     * Notification about MainActivity becoming stopped.
     */
    void onMainActivityStopped();

    /**
     * Notification about MainActivity becoming paused.
     */
    void onMainActivityPaused();

    /**
     * Notification about MainActivity becoming resumed.
     */
    void onMainActivityResumed();

    /**
     * Notification about MainActivity becoming destroyed.
     */
    void onMainActivityDestroyed();
}
