/*
 * Wraps the shared q object from r.a() as one lazily created instance for rewarded video, with the
 * same initialization path as the interstitial wrapper: retries from getInstance and
 * AdvertisingId.Updated until the advertising ID and Credentials.AppKey are present, then an init
 * call on the UI thread. Requests never start a load here; a requester is answered at once when a
 * video is available, or else queued weakly until onVideoAvailabilityChanged answers every queued
 * requester or a per-request timeout fails it. Shows are limited to one at a time through
 * m_showListener, and the reward callback only logs.
 */
package com.ixvotix.supersonic;

import android.util.Log;

import com.supersonic.b.d.h;
import com.supersonic.b.e.i;
import com.supersonic.b.f.o;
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

public class SupersonicVideo
{
    // region Nested definitions
    // *****************************************************************************

    private static final String c_logTag = "SupersonicVideo";
    /**
     * Seconds before RequestListenerNotifier fails a request still waiting in the queue.
     */
    private static final long c_requestTimeoutInSeconds = 12;

    /**
     * A queued request gets exactly one of these calls, since the availability callback and the
     * timeout each remove the entry under the list's lock first.
     */
    public interface RequestListener
    {
        void onVideoRequestSucceeded();

        void onVideoRequestFailed(h error);
    }

    /**
     * started follows the ad opening, ended follows its closing, and error comes from a refused or
     * failed show.
     */
    public interface ShowListener
    {
        void onVideoStarted();

        void onVideoEnded();

        void onVideoError(h error);
    }

    private static class LazyHolder
    {
        /**
         * Created once by the JVM on first access to LazyHolder, that is, on the first getInstance
         * call.
         */
        private static final SupersonicVideo s_instance = new SupersonicVideo();
    }

    // *****************************************************************************
    // endregion

    // region Class implementation
    // *****************************************************************************

    /**
     * Gets an instance of SupersonicVideo.
     */
    public static SupersonicVideo getInstance()
    {
        SupersonicVideo videoAds = LazyHolder.s_instance;

        // Try to initialize it in case it was not properly initialized until now.
        videoAds.tryToInitialize();
        return videoAds;
    }

    public boolean isInitialized()
    {
        return m_initialized;
    }

    /**
     * Set and tested inside the synchronized tryToInitialize and updated by the init callbacks, so
     * only one init is pending at a time.
     */
    private boolean m_initialized = false, m_initializingRightNow = false;
    private final q m_supersonic;
    /**
     * Guarded by synchronizing on the list; collected requesters are skipped when it is drained.
     */
    private final List<WeakReference<RequestListener>> m_requestListeners = new ArrayList<>();
    /**
     * Non-null while a show is in progress; the open, show-failure and close callbacks read it,
     * and the last two clear it.
     */
    private WeakReference<ShowListener> m_showListener = null;

    private SupersonicVideo()
    {
        m_supersonic = r.a();
        m_supersonic.a(new SupersonicVideoListener());

        tryToInitialize();
    }

    private synchronized void tryToInitialize()
    {
        if (m_initialized || m_initializingRightNow)
        {
            Log.d(c_logTag, "Initialization is not needed or already in action.");
            return;
        }

        ZAdContext zadContext = ZAdContext.instance();
        if (zadContext == null)
        {
            Log.e(c_logTag, "Zad context is not ready.");
            return;
        }

        // Registration is checked because this method runs repeatedly, and EventBus throws on a
        // second registration of the same subscriber.
        if (!zadContext.getAdEventBus().isRegistered(this))
        {
            zadContext.getAdEventBus().register(this);
        }

        String userId = zadContext.getAdvertisingId();
        // With either value missing nothing changes, so the next getInstance call or ID update
        // retries.
        if (userId == null || Credentials.AppKey == null)
        {
            Log.w(c_logTag, "Can't initialize SuperSonic - one or more IDs are empty!");
        }
        else
        {
            // Set before posting so a concurrent call sees init as pending before the runnable has
            // run.
            m_initializingRightNow = true;
            zadContext.getMainActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    m_supersonic.initRewardedVideo(zadContext.getMainActivity(), Credentials.AppKey, userId);
                }
            });
        }
    }

    /**
     * Delivered on the main thread once tryToInitialize has registered this instance with the ad
     * event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvertisingIdUpdated(AdvertisingId.Updated idUpdated)
    {
        tryToInitialize();
    }

    public void requestInterstitial(final RequestListener requester)
    {
        if (requester == null)
        {
            return;
        }

        // With a video available, success is reported on the caller's thread and no timeout is
        // scheduled.
        if (m_supersonic.isRewardedVideoAvailable())
        {
            // Interstitial is already ready.
            requester.onVideoRequestSucceeded();
        }
        else
        {
            // Interstitial is not ready yet.

            // Keep requester as weak reference in the list.
            // If weak reference is found in the list when the video availability changes, we'll call it's result method.
            synchronized (m_requestListeners)
            {
                m_requestListeners.add(new WeakReference<>(requester));
            }

            // Schedule failure after some timeout.
            ZAdContext zadContext = ZAdContext.instance();
            // Without a ZAdContext no timeout exists, and the requester waits only for an
            // availability change.
            if (zadContext != null)
            {
                zadContext.getAdThreadScheduler().schedule(new RequestListenerNotifier(requester), c_requestTimeoutInSeconds, TimeUnit.SECONDS);
            }
        }
    }

    public void showInterstitial(final ShowListener requester)
    {
        if (requester == null)
        {
            return;
        }

        if (!m_supersonic.isRewardedVideoAvailable())
        {
            // Clearing here keeps the "already displayed" branch from blocking later attempts
            // after a refusal.
            m_showListener = null;
            requester.onVideoError(new h(510, "Video is not available yet."));
        }
        else if (m_showListener != null)
        {
            // Already in action.
            requester.onVideoError(new h(510, "Video is already been displayed."));
        }
        else
        {
            // Stored before the show call so the open callback can reach it.
            m_showListener = new WeakReference<>(requester);
            m_supersonic.showRewardedVideo();
        }
    }

    // *****************************************************************************
    // endregion

    // region Supersonic-related implementation
    // *****************************************************************************

    private class SupersonicVideoListener implements o
    {
        @Override
        public void onRewardedVideoInitSuccess()
        {
            Log.i(c_logTag, "Supersonic Rewarded Video initiated successfully.");
            m_initialized = true;
            // Unlike the interstitial wrapper, success starts no load; queued requests wait for
            // onVideoAvailabilityChanged.
            m_initializingRightNow = false;
        }

        @Override
        public void onRewardedVideoInitFail(h error)
        {
            Log.e(c_logTag, "Supersonic Rewarded Video initialization failed: " + error);
            m_initialized = false;
            m_initializingRightNow = false;
        }

        @Override
        public void onRewardedVideoAdOpened()
        {
            Log.d(c_logTag, "Supersonic video has been opened.");

            if (m_showListener != null)
            {
                ShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onVideoStarted();
                }
            }
        }

        @Override
        public void onRewardedVideoShowFail(h error)
        {
            Log.d(c_logTag, "There was an error while showing Supersonic video : " + error);
            if (m_showListener != null)
            {
                ShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onVideoError(error);
                }
            }
            // Cleared after a failed show so another show can be attempted.
            m_showListener = null;
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            Log.d(c_logTag, "Supersonic video has been closed.");
            if (m_showListener != null)
            {
                ShowListener listener = m_showListener.get();
                if (listener != null)
                {
                    listener.onVideoEnded();
                }
            }
            // Cleared after close so the next showInterstitial is accepted.
            m_showListener = null;
        }

        @Override
        public void onVideoAvailabilityChanged(boolean available)
        {
            Log.d(c_logTag, "Supersonic video " + (available ? "became available." : "is no longer available."));

            // Every change answers the whole queue; example: three queued requesters and a change
            // to unavailable give each one failure, while a change to available gives each
            // success.
            List<WeakReference<RequestListener>> listeners;
            synchronized (m_requestListeners)
            {
                // Copied and cleared under the lock, then notified without it; drained entries
                // make their pending timeouts do nothing.
                listeners = new ArrayList<>(m_requestListeners);
                m_requestListeners.clear();
            }

            for (WeakReference<RequestListener> listenerRef : listeners)
            {
                RequestListener listener = listenerRef.get();
                if (listener != null)
                {
                    if (available)
                    {
                        listener.onVideoRequestSucceeded();
                    } else
                    {
                        listener.onVideoRequestFailed(new h(509, "Ads are no longer available."));
                    }
                }
            }
        }

        @Override
        public void onVideoStart()
        {
            Log.d(c_logTag, "Supersonic video has started.");
        }

        @Override
        public void onVideoEnd()
        {
            Log.d(c_logTag, "Supersonic video has ended.");
        }

        @Override
        public void onRewardedVideoAdRewarded(i itemRewarded)
        {
            // The reward value is ignored; no listener hears of it.
            Log.d(c_logTag, "Supersonic video has a reward, but we don't use it.");
        }
    }

    /**
     * Scheduled per request on the ad thread scheduler, and fails that request only if it is still
     * queued.
     */
    private class RequestListenerNotifier implements Runnable
    {
        private final WeakReference<RequestListener> m_requester;

        RequestListenerNotifier(RequestListener requester)
        {
            m_requester = new WeakReference<>(requester);
        }

        public void run()
        {
            RequestListener listener = m_requester.get();
            // A garbage-collected requester is not notified; its dead entry stays queued until the
            // next availability change.
            if (listener != null)
            {
                WeakReference<RequestListener> timedOutListener = null;

                synchronized (m_requestListeners)
                {
                    for (WeakReference<RequestListener> queuedRef : m_requestListeners)
                    {
                        RequestListener queuedListener = queuedRef.get();
                        // Identity match, first entry only; the same listener requested twice has
                        // two entries, each removed by its own notifier.
                        if (queuedListener != null && queuedListener == listener)
                        {
                            timedOutListener = queuedRef;
                            break;
                        }
                    }

                    if (timedOutListener == null)
                    {
                        return;
                    } else
                    {
                        m_requestListeners.remove(timedOutListener);
                    }
                }

                // Reported outside the lock, like the availability notifications.
                listener.onVideoRequestFailed(new h(509, "Request took too long."));
            }
        }
    }

    // *****************************************************************************
    // endregion
}
