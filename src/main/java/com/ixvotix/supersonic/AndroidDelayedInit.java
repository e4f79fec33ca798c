/*
 * Lets native code hold back SDK startup: while this is registered, SupersonicInitializer asks
 * nativeCanInit before starting, and notifyTryInit posts the event that retries the start.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

public class AndroidDelayedInit
{
    public AndroidDelayedInit()
    {
        ServiceLocator.getInstance().track(this);
    }

    public void cleanup()
    {
        ServiceLocator.getInstance().setService(AndroidDelayedInit.class, null);
    }

    public void notifyTryInit()
    {
        ServiceLocator.getInstance().getEventBus().post(new TryInitSupersonicSdk());
    }

    public native boolean nativeCanInit();
}
