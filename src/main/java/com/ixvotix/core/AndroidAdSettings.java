/*
 * Bridges ad settings between Java and native code. Consent, COPPA, location and target parameters
 * are read through native methods, and advertising ID updates from the ad bus are forwarded to
 * native code on the GL thread. ZAdContext must already be in the locator, because the constructor
 * and cleanup both dereference it.
 */
package com.ixvotix.core;

import java.util.HashMap;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself on creation, in the locator and on the ad bus; cleanup clears both again.
 */
public class AndroidAdSettings {
    public AndroidAdSettings() {
        ServiceLocator.instance().register(this);
        ServiceLocator.instance().get(ZAdContext.class).getAdEventBus().register(this);
    }

    /**
     * Delegates to ZAdContext, so this is null until the first lookup or fallback has run.
     */
    public String advertisingId() {
        return ServiceLocator.instance().get(ZAdContext.class).getAdvertisingId();
    }

    public void cleanup() {
        // Once the locator entry is cleared, ZAdContext's queries fall back to their defaults, for
        // example isCoppaRestricted returning true.
        ServiceLocator.instance().set(AndroidAdSettings.class, null);
        ServiceLocator.instance().get(ZAdContext.class).getAdEventBus().unregister(this);
    }

    public void notifyConsentStatusChanged() {
        // Posted on the app-wide bus, not the ad bus.
        ServiceLocator.instance().eventBus().post(new GdprConsentStatusChanged());
    }

    public void notifyCoppaStatusChanged() {
        ServiceLocator.instance().eventBus().post(new AdCoppaRestrictionChanged());
    }

    @Subscribe
    public void onAdvertisingIdUpdated(AdvertisingId.Updated event) {
       // The event arrives on the posting thread, a scheduler thread, so the native call is moved
       // to the GL thread.
       IThreadManager gameThreadRunner = ServiceLocator.instance().get(IThreadManager.class);
       gameThreadRunner.runOnGLThread(() -> nativeAdvertisingIdUpdated(event.newAdvertisingId, event.isAdTrackingLimited));
    }

    public native boolean nativeIsConsentGiven();

    public native boolean nativeIsCoppaRestricted();

    public native boolean nativeIsLocationAllowed();

    public native void nativeAdvertisingIdUpdated(String newValue, boolean isLimitedTracking);

    public native HashMap<String, String> nativeGetTargetParameters();
}
