package com.zaldelix.zframework;

import com.zf.ServiceLocator;

import org.greenrobot.eventbus.EventBus;

/**
 * Reaches the shared event bus, the one the ServiceLocator gives.
 */
public class ZRootEvents
{
    private static final ZRootEvents internal = new ZRootEvents();

    public static ZRootEvents GetInternal()
    {
        return internal;
    }

    public EventBus Shared()
    {
        return ServiceLocator.instance().getEventBus();
    }
}
