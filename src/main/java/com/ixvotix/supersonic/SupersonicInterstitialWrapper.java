/*
 * Wraps the ad SDK's interstitial as a process-wide singleton: many callers can request an ad, and
 * one caller at a time can show it. Requests wait as weak references until the SDK's load callback
 * answers them all together, or a per-request timeout on the ad thread fails them one by one. Only
 * one load runs at a time. Showing tracks a single weakly held listener; the inner SDK listener
 * tells it of start, click, end or failure, then clears it.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ixvotix.core.ZAdContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SupersonicInterstitialWrapper
{
    /**
     * The JVM initialises the holder class on first use, so the instance, and with it the SDK
     * listener registration, is created lazily and once.
     */
    public static SupersonicInterstitialWrapper getInstance()
    {
        return LazyHolder.getInstance();
    }

    public boolean isReady()
    {
        return IronSource.isInterstitialReady();
    }

    /**
     * Matches by identity and skips entries whose referent is gone. Returns true only if a pending
     * entry was actually removed, which is how the timeout tells whether a request is still
     * unanswered.
     */
    public boolean removeRequestListener(SupersonicRequestListener requestListener)
    {
        synchronized (m_requestListeners)
        {
            WeakReference ref = null;
            for (WeakReference<SupersonicRequestListener> candidate : m_requestListeners)
            {
                SupersonicRequestListener listener = candidate.get();
                if (listener != null && listener == requestListener)
                {
                    ref = candidate;
                    break;
                }
            }

            return ref != null && m_requestListeners.remove(ref);
        }
    }

    /**
     * Clears the show slot only if it holds this exact listener, so a stale caller can't clear
     * another caller's show.
     */
    public void removeShowListener(SupersonicShowListener listener)
    {
        SupersonicShowListener showListener = m_showListener != null ? m_showListener.get() : null;
        if (showListener != null && showListener == listener)
        {
            m_showListener = null;
        }
    }

    /**
     * Answers at once if an ad is ready; otherwise it queues the listener, sets a timeout and
     * starts a load unless one is running. Example: two callers request while nothing is loaded;
     * one load starts, and its onAdReady answers both.
     */
    public void requestInterstitial(SupersonicRequestListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if(isReady())
        {
            listener.onInterstitialRequestSucceeded();
            return;
        }

        synchronized (m_requestListeners)
        {
            // Held weakly, so a caller that has been discarded is simply skipped when results
            // arrive.
            m_requestListeners.add(new WeakReference<>(listener));
        }

        // Without an ad context no timeout is scheduled, and the request waits only for the load
        // callback.
        ZAdContext adContext = ServiceLocator.getInstance().getService(ZAdContext.class);
        if (adContext != null)
        {
            // fail the request if no result arrives in time
            adContext.getAdThreadScheduler().schedule(new RequestTooLongNotifier(listener), c_requestTimeoutInSeconds, TimeUnit.SECONDS);
        }

        // Requests made during a load just join the queue; the load callbacks reset this flag.
        if (!m_loading)
        {
            m_loading = true;

            IronSource.loadInterstitial();
        }
    }

    /**
     * Allows one show at a time. An ad that isn't ready, or a show already in progress, gets an
     * immediate code 510 error to the new listener, and the SDK isn't called.
     */
    public void showInterstitial(SupersonicShowListener listener)
    {
        if (listener == null)
        {
            return;
        }

        if (!isReady())
        {
            m_showListener = null;

            listener.onInterstitialError(new IronSourceError(510, "Interstitial is not available yet."));
            return;
        }

        if (m_showListener != null)
        {
            listener.onInterstitialError(new IronSourceError(510, "Interstitial is already been displayed."));
            return;
        }

        // The slot is filled before the SDK call, so callbacks raised by showInterstitial find the
        // listener.
        m_showListener = new WeakReference<>(listener);

        IronSource.showInterstitial();
    }

    private SupersonicInterstitialWrapper()
    {
        IronSource.setLevelPlayInterstitialListener(new SupersonicInterstitialListener());
    }

    private static class LazyHolder
    {
        static final SupersonicInterstitialWrapper s_instance = new SupersonicInterstitialWrapper();

        static SupersonicInterstitialWrapper getInstance()
        {
            return s_instance;
        }
    }

    private static final String TAG = "SupersonicInterstitial";
    /**
     * Seconds a queued request waits before RequestTooLongNotifier fails it.
     */
    private static final long c_requestTimeoutInSeconds = 12l;

    /**
     * Registered with the SDK once, by the private constructor. Load results go to every queued
     * request; show events go only to the current show listener.
     */
    private class SupersonicInterstitialListener implements LevelPlayInterstitialListener
    {
        public void onAdReady(AdInfo adInfo)
        {
            Log.i(TAG, "Supersonic interstitial ready.");

            m_loading = false;

            notifyListenersAboutRequestResults(true, null);
        }

        public void onAdLoadFailed(IronSourceError error)
        {
            Log.e(TAG, "Supersonic interstitial failed to load: " + error);
            m_loading = false;

            notifyListenersAboutRequestResults(false, error);
        }

        public void onAdOpened(AdInfo adInfo)
        {
            Log.i(TAG, "Supersonic interstitial open.");
        }

        public void onAdShowSucceeded(AdInfo adInfo)
        {
            Log.i(TAG, "Supersonic interstitial shown.");

            if (m_showListener != null)
            {
                SupersonicShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onInterstitialStarted();
                }
            }
        }

        public void onAdShowFailed(IronSourceError error, AdInfo adInfo)
        {
            Log.e(TAG, "Supersonic interstitial failed to show: " + error);
            if (m_showListener != null)
            {
                SupersonicShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onInterstitialError(error);
                }
            }
            // Clearing the slot after a failed or closed show lets the next showInterstitial go
            // ahead.
            m_showListener = null;
        }

        public void onAdClicked(AdInfo adInfo)
        {
            Log.i(TAG, "Supersonic interstitial clicked.");

            if (m_showListener != null)
            {
                SupersonicShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onInterstitialClicked();
                }
            }
        }

        public void onAdClosed(AdInfo adInfo)
        {
            Log.i(TAG, "Supersonic interstitial close.");

            if (m_showListener != null)
            {
                SupersonicShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onInterstitialEnded();
                }
            }
            m_showListener = null;
        }

        /**
         * Copies and empties the queue under the lock, then calls listeners outside it, so
         * listener code runs without the lock held and requests made inside a callback join a
         * fresh queue. A null error is replaced with a code 509 error.
         */
        private void notifyListenersAboutRequestResults(boolean success, IronSourceError error)
        {
            final List<WeakReference<SupersonicRequestListener>> listeners;
            synchronized (m_requestListeners)
            {
                listeners = new ArrayList<>(m_requestListeners);
                m_requestListeners.clear();
            }

            for (WeakReference<SupersonicRequestListener> listenerRef : listeners)
            {
                SupersonicRequestListener listener = listenerRef.get();
                if (listener == null)
                {
                    continue;
                }

                if (success)
                {
                    listener.onInterstitialRequestSucceeded();
                }
                else
                {
                    listener.onInterstitialRequestFailed(error != null ? error : new IronSourceError(509, "Ads are not available right now."));
                }
            }
        }
    }

    /**
     * Runs on the ad thread after the timeout and fails the request only if removeRequestListener
     * still finds it pending. Example: a load that answers after 5 seconds empties the queue, so
     * the 12-second check finds nothing and stays silent. The requester is held weakly so the
     * scheduled task doesn't keep it alive.
     */
    private class RequestTooLongNotifier implements Runnable
    {
        RequestTooLongNotifier(SupersonicRequestListener requester)
        {
            m_requester = new WeakReference<>(requester);
        }

        public void run()
        {
            SupersonicRequestListener listener = m_requester.get();
            if (listener == null)
            {
                return;
            }

            if (removeRequestListener(listener))
            {
                listener.onInterstitialRequestFailed(new IronSourceError(509, "Request took too long."));
            }
        }

        private final WeakReference<SupersonicRequestListener> m_requester;
    }

    /**
     * True from loadInterstitial until its ready or failed callback; it stops a second load from
     * overlapping.
     */
    private boolean m_loading = false;
    /**
     * Null when no show is in progress; while non-null, further shows are refused until the ad
     * closes or fails.
     */
    private WeakReference<SupersonicShowListener> m_showListener = null;

    /**
     * Guarded by synchronizing on the list itself, because requests, timeouts and SDK callbacks
     * may reach it from different threads.
     */
    private final List<WeakReference<SupersonicRequestListener>> m_requestListeners = new ArrayList<>();
}
