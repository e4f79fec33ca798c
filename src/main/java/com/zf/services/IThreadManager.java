package com.zf.services;

public interface IThreadManager {
    /**
     * Run a given runnable on a worker thread (gl thread)
     *
     * @param runnable to run
     */
    public void runOnGLThread(final Runnable runnable);

    /**
     * Counterpart of runOnGLThread, for work that must run on the UI thread.
     */
    void runOnUIThread(final Runnable runnable);
}
