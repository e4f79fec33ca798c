/*
 * Passes SDK state to native code. On construction it subscribes to the shared event bus, and when
 * initialisation completes it forwards that to a native callback on the GL thread. It also lets
 * callers rename the user's segment.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;

import com.zf.services.IThreadManager;

import org.greenrobot.eventbus.Subscribe;

public class Supersonic
{
    public void cleanup()
    {
        ServiceLocator.getInstance().getEventBus().unregister(this);
    }

    /**
     * Starts from the stored segment definition so its other fields are kept and only the name is
     * replaced; with no readable stored definition, a fresh segment carries just the name.
     */
    public void setSegment(String value) {
        IronSourceSegment segDef = SupersonicInitializer.getSegmentDefinition();
        if (segDef == null) {
            segDef = new IronSourceSegment();
        }
        segDef.setSegmentName(value);
        IronSource.setSegment(segDef);
    }

    @Subscribe
    public void onSupersonicInitialised(OnSupersonicInitialised event)
    {
        // The event may arrive on any thread, so the native callback is queued onto the GL thread
        // rather than called directly.
        ServiceLocator.getInstance().getService(IThreadManager.class).runOnGLThread(() ->
        {
            onSupersonicInitialised();
        });
    }

    private native void onSupersonicInitialised();

    public Supersonic()
    {
        ServiceLocator.getInstance().getEventBus().register(this);
    }
}
