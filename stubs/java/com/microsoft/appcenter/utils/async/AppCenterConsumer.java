package com.microsoft.appcenter.utils.async;

/**
 * Stand-in for AppCenter's consumer of a future's result.
 */
public interface AppCenterConsumer<T>
{
    void accept(T value);
}
