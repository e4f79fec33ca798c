package com.microsoft.appcenter.utils.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppCenter's future (the AppCenter SDK is not served by Maven Central): like the
 * SDK's, it answers on the main thread after the call has returned.
 */
public class AppCenterFuture<T>
{
    private final T value;

    public AppCenterFuture(T value)
    {
        this.value = value;
    }

    public void thenAccept(final AppCenterConsumer<T> consumer)
    {
        new Handler(Looper.getMainLooper()).post(() -> consumer.accept(value));
    }
}
