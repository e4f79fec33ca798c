/*
 * Keeps a cached advertising ID and limit-ad-tracking flag, read from the Google Play services
 * AdvertisingIdClient through reflection, so a missing library surfaces as a caught exception. The
 * constructor schedules a lookup one second later on the ad scheduler, plus a fallback fifteen
 * seconds later. If no ID has arrived by then, the fallback uses a random UUID persisted in the
 * activity's preferences. Each resume of the game activity schedules another lookup, and a
 * synchronized busy flag keeps lookups from overlapping. Changes are announced as Updated events
 * on the ad event bus, and the instance leaves the app bus when the activity is destroyed.
 */
package com.ixvotix.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zf3.core.ZLog;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import com.zf.ServiceLocator;

public class AdvertisingId {
    /**
     * Key under which the generated fallback ID is stored in the activity's private preferences.
     */
    private static final String c_zadUniqueIdPreferencesKey = "ZAD_PREFS_ADVERTISING_ID_KEY";
    private static final long c_idUpdateInitialDelayInSeconds = 1;
    /**
     * Delay before the fallback runs, giving the Play services lookup this long to fill the cache
     * first.
     */
    private static final long c_maxGoogleWaitingTimeInSeconds = 15;

    public AdvertisingId(ZAdContext zadContext) {
        m_zadContext = zadContext;
        // The Play services lookup blocks, so it runs on the ad scheduler rather than on the
        // thread constructing this object.
        zadContext.getAdThreadScheduler().schedule(new GoogleAdvertisingIdUpdater(),
            c_idUpdateInitialDelayInSeconds,
            TimeUnit.SECONDS);
        zadContext.getAdThreadScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                // The fallback acts only if nothing has set the ID yet. A later successful lookup
                // still replaces the UUID, because the updater sees the difference and posts
                // again.
                if (m_cachedAdvertisingId == null) {
                    m_cachedAdvertisingId = getZadUniqueId();
                    // The flag sent here is whatever the cache holds, which is false unless a
                    // lookup already set it.
                    m_zadContext.getAdEventBus().post(new Updated(m_cachedAdvertisingId, m_cachedAdTrackingLimited));
                }
            }
        }, c_maxGoogleWaitingTimeInSeconds, TimeUnit.SECONDS);
        // Registration on the app-wide bus is what delivers the resume and destroy events handled
        // below.
        ServiceLocator.instance().eventBus().register(this);
    }

    /**
     * Null until a lookup or the fallback has run; an empty string if the fallback ran before any
     * activity existed.
     */
    public String get() {
        return m_cachedAdvertisingId;
    }

    public boolean isAdTrackingLimited() {
        return m_cachedAdTrackingLimited;
    }

    @Subscribe
    public void onDestroy(GameActivityOnDestroyCalled event) {
        // After this, resumes no longer trigger lookups; tasks already scheduled still run.
        ServiceLocator.instance().eventBus().unregister(this);
    }

    @Subscribe
    public void onResume(GameActivityOnResumeCalled event) {
        // A lookup on every resume lets a changed ID or tracking setting be detected; the busy
        // flag in run drops this one if a lookup is in progress.
        m_zadContext.getAdThreadScheduler().schedule(new GoogleAdvertisingIdUpdater(), 0, TimeUnit.SECONDS);
    }

    /**
     * Non-static inner class, so each event keeps a reference to the AdvertisingId that posted it.
     */
    public class Updated {
        public Updated(String advertisingId, boolean isAdTrackingLimited) {
            this.newAdvertisingId = advertisingId;
            this.isAdTrackingLimited = isAdTrackingLimited;
        }

        public final String newAdvertisingId;
        public final boolean isAdTrackingLimited;
    }

    private class GoogleAdvertisingIdUpdater implements Runnable {
        private static final int GOOGLE_PLAY_SUCCESS_CODE = 0;
        private static final String s_playServicesUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";
        private static final String s_advertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

        /**
         * True only when the reflected isGooglePlayServicesAvailable call returns the success code
         * 0; any load or invocation failure yields false.
         */
        public boolean areGooglePlayServicesAvailable(Context context) {
            try {
                Class googlePlayServicesUtilClass =
                    Class.forName(GoogleAdvertisingIdUpdater.s_playServicesUtilClassName);
                Object result = new ReflectionHelper.MethodBuilder("isGooglePlayServicesAvailable")
                    .setStatic(googlePlayServicesUtilClass)
                    .addParameter(Context.class, context)
                    .execute();
                // The null check comes first because unboxing a null result in the cast would
                // throw.
                return result != null &&
                    (int) result == GoogleAdvertisingIdUpdater.GOOGLE_PLAY_SUCCESS_CODE;
            } catch (Exception ex) {
                // Eat load and execution errors.
                return false;
            }
        }

        @Override
        public void run() {
            // Check-and-set under the outer instance's monitor, so the constructor's and a
            // resume's updaters never query at once; the second returns immediately instead of
            // waiting.
            synchronized (AdvertisingId.this) {
                if (m_updatingAdvertisingInfo) {
                    return;
                }
                m_updatingAdvertisingInfo = true;
            }
            try {
                ZLog.debug("Ads", "Updating ID...");
                Context context = ServiceLocator.instance().context();
                Class googleAdvertisingIdClientClass =
                    Class.forName(s_advertisingIdClientClassName);
                // Get the instance of `Info` class.
                Object clientInfo = new ReflectionHelper.MethodBuilder("getAdvertisingIdInfo")
                    .setStatic(googleAdvertisingIdClientClass)
                    .addParameter(Context.class, context)
                    .execute();

                // Snapshot before caching so a change can be detected. The helpers below overwrite
                // only with non-null, non-empty values, so a failed getter keeps the old value and
                // counts as no change.
                String previousAdvertisingId = m_cachedAdvertisingId;
                boolean previousIsLimitedTracking = m_cachedAdTrackingLimited;

                // Cache the result of `getId`.
                reflectedCacheAdvertisingId(clientInfo);
                // Cache the result of `isLimitAdTrackingEnabled`.
                reflectedCacheIsLimitAdTrackingEnabled(clientInfo);

                // Posts only on a difference. For example, the first success after a null cache
                // posts, since equals(null) is false.
                if (!m_cachedAdvertisingId.equals(previousAdvertisingId)
                    || m_cachedAdTrackingLimited != previousIsLimitedTracking
                ) {
                    String log = "New info:\n" +
                        "---> ID: " + m_cachedAdvertisingId + "\n" +
                        "---> AdTrackingLimited: " + m_cachedAdTrackingLimited;
                    ZLog.info("Ads", log);

                    m_zadContext.getAdEventBus().post(new Updated(m_cachedAdvertisingId, m_cachedAdTrackingLimited));
                }
            } catch (Exception ex) {
                // Also covers a missing Play services class; nothing is posted, and the fallback
                // timer still provides an ID.
                ZLog.errorWithException("Ads", "Unable to obtain Google AdvertisingIdClient.Info via reflection.", ex);
            } finally {
                // Cleared in finally because a flag left set by an exception would make every
                // later lookup return early.
                synchronized (AdvertisingId.this) {
                    m_updatingAdvertisingInfo = false;
                }
            }
        }

        void reflectedCacheAdvertisingId(Object clientInfo) {
            try {
                String id = (String) new ReflectionHelper.MethodBuilder(clientInfo, "getId")
                    .execute();
                if (id != null && id.length() > 0) {
                    m_cachedAdvertisingId = id;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void reflectedCacheIsLimitAdTrackingEnabled(Object clientInfo) {
            try {
                Boolean isLimit = (Boolean) new ReflectionHelper.MethodBuilder(clientInfo, "isLimitAdTrackingEnabled")
                    .execute();
                if (isLimit != null) {
                    m_cachedAdTrackingLimited = isLimit;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored fallback ID, creating and persisting a random UUID on first use. With no
     * activity it returns an empty string and stores nothing.
     */
    private String getZadUniqueId() {
        Activity activity = ServiceLocator.instance().activity();
        if (activity == null) {
            ZLog.error("Ads", "ZAD unique id requested before activity creation.");
            return "";
        }

        String id = restoreZadUniqueId();
        if (id != null && id.length() > 0) {
            return id;
        }

        id = UUID.randomUUID().toString();

        // apply writes to disk asynchronously; the new ID is returned without waiting for the
        // write.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(c_zadUniqueIdPreferencesKey, id);
        editor.apply();

        return id;
    }

    /**
     * Skips the null-activity check because its only caller has already made it.
     */
    private String restoreZadUniqueId() {
        Activity activity = ServiceLocator.instance().activity();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getString(c_zadUniqueIdPreferencesKey, null);
    }

    private ZAdContext m_zadContext;
    /**
     * Written by the updater and the fallback on scheduler threads, and read by get from any
     * thread.
     */
    private String m_cachedAdvertisingId = null;
    private boolean m_cachedAdTrackingLimited = false;
    /**
     * Guarded by the instance monitor; true while an updater is running.
     */
    private boolean m_updatingAdvertisingInfo = false;
}
