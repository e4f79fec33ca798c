/*
 * Wraps the shared q object from r.a() as one lazily created instance that initializes
 * interstitial ads, loads them on demand and shows them. Initialization waits until a ZAdContext
 * exists and both the advertising ID and Credentials.AppKey are non-null; the instance subscribes
 * to the ad event bus so an AdvertisingId.Updated event retries it. requestInterstitial answers at
 * once when an ad is ready; otherwise it queues the requester weakly, starts at most one load and
 * schedules a timeout. The inner listener drains that queue when loading ends, and
 * showInterstitial allows one show at a time, tracked through m_showListener.
 */
package com.ixvotix.supersonic;

import android.util.Log;

import com.supersonic.b.d.h;
import com.supersonic.b.f.q;
import com.supersonic.b.f.r;
import com.ixvotix.core.AdvertisingId;
import com.ixvotix.core.ZAdContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SupersonicStaticInterstitial {
    private static final String TAG = "SupersonicInterstitial";
    /**
     * Seconds a queued request may wait before RequestDuringInitializationNotifier fails it; it is
     * scheduled for every request that finds no ready ad, not only for those made during
     * initialization.
     */
    private static final long c_requestDuringInitializationTimeoutInSeconds = 12;

    // region Nested definitions
    // *****************************************************************************

    public interface RequestListener {
        /**
         * A queued request gets exactly one of these two calls, because the load callback and the
         * timeout each remove the entry under the list's lock and only act if they removed it.
         */
        void onInterstitialRequestSucceeded();
        void onInterstitialRequestFailed(h error);
    }

    /**
     * For a show that is accepted, started follows show success, clicked follows a click, and
     * ended follows close; error comes from a refused show or a failed one.
     */
    public interface ShowListener {
        void onInterstitialStarted();
        void onInterstitialClicked();
        void onInterstitialEnded();
        void onInterstitialError(h error);
    }

    /**
     * The JVM runs the constructor once, on the first access to LazyHolder, which is the first
     * getInstance call.
     */
    private static class LazyHolder {
        private static final SupersonicStaticInterstitial s_instance = new SupersonicStaticInterstitial();
    }
    // *****************************************************************************
    // endregion

    // region Class implementation
    // *****************************************************************************

    public static SupersonicStaticInterstitial getInstance() {
        SupersonicStaticInterstitial ssInterstitial = LazyHolder.s_instance;
        // Every caller retries initialization, so a call made after ZAdContext or the advertising
        // ID became available starts it; repeated calls return early once init is done or pending.
        ssInterstitial.tryToInitialize();
        return ssInterstitial;
    }

    /**
     * Both flags are read and written inside the synchronized tryToInitialize, and cleared or set
     * by the init callbacks; together they keep a second init from starting.
     */
    private boolean m_initialized = false, m_initializingRightNow = false;
    /**
     * True from a loadInterstitial call until onInterstitialReady or onInterstitialLoadFailed, so
     * concurrent requests share one load.
     */
    private boolean m_loading = false;
    private WeakReference<ShowListener> m_showListener = null;
    private final q m_supersonic;
    /**
     * Guarded by synchronizing on the list itself; a requester that is garbage-collected while
     * waiting is skipped when the queue is drained.
     */
    private final List<WeakReference<RequestListener>> m_requestListeners = new ArrayList<>();

    private SupersonicStaticInterstitial() {
        m_supersonic = r.a();
        m_supersonic.a(new SupersonicInterstitialListener());

        // If ZAdContext is not ready yet, this returns early and later getInstance calls or ID
        // updates retry.
        tryToInitialize();
    }

    private synchronized void tryToInitialize() {
        if (m_initialized || m_initializingRightNow) {
            Log.d(TAG, "Initialization is not needed or already in action.");
            return;
        }

        ZAdContext zadContext = ZAdContext.instance();
        if (zadContext == null) {
            Log.e(TAG, "Zad context is not ready.");
            return;
        }

        // Checked first because this method can run many times, and EventBus throws when the same
        // subscriber is registered twice.
        if (!zadContext.getAdEventBus().isRegistered(this)) {
            zadContext.getAdEventBus().register(this);
        }

        String userId = zadContext.getAdvertisingId();
        // When either value is missing both flags stay false, so the next getInstance call or
        // AdvertisingId.Updated event tries again.
        if (userId == null || Credentials.AppKey == null) {
            Log.w(TAG, "Can't initialize SuperSonic - one or more IDs are empty!");
        }
        else {
            // Set before posting, so another thread calling in before the runnable runs sees init
            // as pending.
            m_initializingRightNow = true;
            // The init call runs on the main activity's UI thread; its outcome arrives later
            // through SupersonicInterstitialListener.
            zadContext.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    m_supersonic.initInterstitial(zadContext.getMainActivity(), Credentials.AppKey, userId);
                }
            });
        }
    }

    @Subscribe(threadMode=ThreadMode.MAIN) public void onAdvertisingIdUpdated(AdvertisingId.Updated idUpdated) {
        tryToInitialize();
    }

    public boolean isInitialized() {
        return m_initialized;
    }

    public void requestInterstitial(final RequestListener requester) {
        if (requester == null) {
            return;
        }

        // With a ready ad, success is reported on the caller's thread and nothing is queued or
        // scheduled.
        if (m_supersonic.isInterstitialReady()) {
            // Interstitial is already ready.
            requester.onInterstitialRequestSucceeded();
        }
        else {
            // Interstitial is not ready yet.

            // Keep requester as weak reference in the list.
            // If weak reference is found in the list when the interstitial loading finished, we'll call it's result method.
            synchronized (m_requestListeners) {
                m_requestListeners.add(new WeakReference<>(requester));
            }

            // Schedule failure after some timeout.
            ZAdContext zadContext = ZAdContext.instance();
            if (zadContext != null) {
                // Without a ZAdContext no timeout is scheduled, and the requester waits only for a
                // load callback.
                zadContext.getAdThreadScheduler().schedule(new RequestDuringInitializationNotifier(requester), c_requestDuringInitializationTimeoutInSeconds, TimeUnit.SECONDS);
            }

            // Example: two requests before any ad is ready; the first calls loadInterstitial and
            // sets m_loading, the second is only queued, and one onInterstitialReady answers both.
            if (!m_loading) {
                m_supersonic.loadInterstitial();
                m_loading = true;
            }
        }
    }

    public void showInterstitial(final ShowListener requester) {
        if (requester == null) {
            return;
        }

        if (!m_supersonic.isInterstitialReady()) {
            // Clearing here means the "already displayed" branch cannot block the next show
            // attempt after a not-ready refusal.
            m_showListener = null;
            requester.onInterstitialError(new h(510, "Interstitial is not available yet."));
        }
        else if (m_showListener != null) {
            // Already in action.
            requester.onInterstitialError(new h(510, "Interstitial is already been displayed."));
        }
        else {
            // Stored before the show call so callbacks raised during or after it find the
            // listener.
            m_showListener = new WeakReference<>(requester);
            m_supersonic.showInterstitial();
        }
    }
    // *****************************************************************************
    // endregion

    // region Supersonic-related implementation
    // *****************************************************************************
    private class SupersonicInterstitialListener implements com.supersonic.b.f.h {
        @Override public void onInterstitialInitSuccess() {
            Log.i(TAG, "Supersonic mediation initiated successfully.");
            m_initialized = true;
            m_initializingRightNow = false;

            // Start loading if needed.
            synchronized (m_requestListeners) {
                // Loading starts here only for requests queued while init was pending; with an
                // empty queue the next requestInterstitial starts it.
                if (m_requestListeners.size() == 0) return;
            }

            if (!m_loading) {
                m_supersonic.loadInterstitial();
                m_loading = true;
            }
        }

        @Override public void onInterstitialInitFailed(h error) {
            Log.e(TAG, "Supersonic mediation initialization failed: " + error);
            m_initialized = false;
            m_initializingRightNow = false;
        }

        @Override public void onInterstitialReady() {
            Log.i(TAG, "Supersonic interstitial ready.");
            m_loading = false;

            // Notify everybody who is waiting for this.
            notifyListenersAboutRequestResults(true, null);
        }

        @Override public void onInterstitialLoadFailed(h error) {
            Log.e(TAG, "Supersonic interstitial failed to load: " + error);
            // Cleared before notifying, so a listener that requests again from its failure
            // callback starts a fresh load.
            m_loading = false;

            notifyListenersAboutRequestResults(false, error);
        }

        /**
         * Copies and clears the queue under the lock, then calls listeners without holding it; a
         * listener that requests again is added to the now-empty list, and the pending timeouts of
         * drained entries find nothing and do nothing.
         */
        private void notifyListenersAboutRequestResults(boolean isReady, h error) {
            List<WeakReference<RequestListener>> listeners;
            synchronized (m_requestListeners) {
                listeners = new ArrayList<>(m_requestListeners);
                m_requestListeners.clear();
            }

            for (WeakReference<RequestListener> listenerRef : listeners) {
                RequestListener listener = listenerRef.get();
                if (listener != null) {
                    if (isReady) {
                        listener.onInterstitialRequestSucceeded();
                    } else {
                        // Falls back to code 509 with a generic message when the callback supplied
                        // no error.
                        listener.onInterstitialRequestFailed(error != null ? error : new h(509, "Ads are not available right now."));
                    }
                }
            }
        }

        @Override public void onInterstitialOpen() {
            Log.i(TAG, "Supersonic interstitial open.");
        }

        @Override public void onInterstitialClose() {
            Log.i(TAG, "Supersonic interstitial close.");

            if (m_showListener != null) {
                ShowListener listener = m_showListener.get();
                if (listener != null) {
                    listener.onInterstitialEnded();
                }
            }
            // Cleared after close so the next showInterstitial is accepted.
            m_showListener = null;
        }

        @Override public void onInterstitialShowSuccess() {
            Log.i(TAG, "Supersonic interstitial shown.");

            if (m_showListener != null) {
                ShowListener listener = m_showListener.get();
                if (listener != null) {
                    // m_showListener is kept after start, so click and close still reach the same
                    // listener.
                    listener.onInterstitialStarted();
                }
            }
        }

        @Override public void onInterstitialShowFailed(h error) {
            Log.e(TAG, "Supersonic interstitial failed to show: " + error);
            if (m_showListener != null) {
                ShowListener listener = m_showListener.get();
                if (listener != null) {
                    listener.onInterstitialError(error);
                }
            }

            // Cleared after a failed show so a later show can be tried.
            m_showListener = null;
        }

        @Override public void onInterstitialClick() {
            Log.i(TAG, "Supersonic interstitial clicked.");

            if (m_showListener != null) {
                ShowListener listener = m_showListener.get();
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
            }
        }
    }

    /**
     * Runs on the ad thread scheduler after the timeout and fails the request only if it is still
     * queued.
     */
    private class RequestDuringInitializationNotifier implements Runnable {
        private final WeakReference<RequestListener> m_requester;

        RequestDuringInitializationNotifier(RequestListener requester) {
            m_requester = new WeakReference<>(requester);
        }

        public void run() {
            RequestListener listener = m_requester.get();
            // A requester that was garbage-collected is not notified; its dead entry stays until
            // the next drain.
            if (listener != null) {
                WeakReference<RequestListener> timedOutListener = null;

                synchronized (m_requestListeners) {
                    for (WeakReference<RequestListener> queuedRef : m_requestListeners) {
                        RequestListener queuedListener = queuedRef.get();
                        // Compares by identity and stops at the first match; example: one listener
                        // requested twice gives two entries and two notifiers, each of which
                        // removes and fails one entry.
                        if (queuedListener != null && queuedListener == listener) {
                            timedOutListener = queuedRef;
                            break;
                        }
                    }

                    if (timedOutListener == null) {
                        return;
                    } else {
                        m_requestListeners.remove(timedOutListener);
                    }
                }

                // Called outside the lock, matching how queued listeners are notified on drain.
                listener.onInterstitialRequestFailed(new h(509, "Initialization of the SuperSonic SDK took too long."));
            }
        }
    }
    // *****************************************************************************
    // endregion
}
