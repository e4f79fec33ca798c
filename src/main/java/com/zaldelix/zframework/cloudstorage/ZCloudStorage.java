package com.zaldelix.zframework.cloudstorage;

/**
 * A save storage whose pending writes ZView flushes when the game ends.
 */
public abstract class ZCloudStorage
{
    public abstract void flush();
}
