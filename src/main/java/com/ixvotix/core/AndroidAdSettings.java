package com.ixvotix.core;

import java.util.HashMap;

import services.ServiceLocator;
import threading.GameThreadRunner;

/**
 * Registers itself on creation; cleanup clears that registration again.
 */
public class AndroidAdSettings {
    public AndroidAdSettings() {
        ServiceLocator.instance().register(this);
    }

    public String advertisingId() {
        return ((ZAdContext) ServiceLocator.instance().get(ZAdContext.class)).getAdvertisingId();
    }

    public void cleanup() {
        // Clearing the entry makes the ZAdContext getters fall back to their defaults.
        ServiceLocator.instance().set(AndroidAdSettings.class, null);
    }

    public void notifyConsentStatusChanged() {
        ServiceLocator.instance().eventBus().l(new GdprConsentStatusChanged());
    }

    public void notifyCoppaStatusChanged() {
        ServiceLocator.instance().eventBus().l(new AdCoppaRestrictionChanged());
    }

    /**
     * Hops to the game thread because native code expects calls on that thread.
     */
    public void onAdvertisingIdUpdated(AdvertisingId.Updated event) {
       GameThreadRunner gameThreadRunner = (GameThreadRunner) ServiceLocator.instance().get(GameThreadRunner.class);
       gameThreadRunner.runOnGameThread(() -> nativeAdvertisingIdUpdated(event.newAdvertisingId, event.isAdTrackingLimited));
    }

    public native boolean nativeIsConsentGiven();

    public native boolean nativeIsCoppaRestricted();

    public native boolean nativeIsLocationAllowed();

    public native void nativeAdvertisingIdUpdated(String newValue, boolean isLimitedTracking);

    /**
     * Filled by native code; called through ZAdContext.getTargetParameters.
     */
    public native HashMap<String, String> nativeGetTargetParameters();
}
