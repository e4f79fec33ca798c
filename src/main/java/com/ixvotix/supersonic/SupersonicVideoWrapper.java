/*
 * Wraps the IronSource rewarded video as a single shared service that reports to request and show
 * listeners through interstitial-style callbacks. The instance is created lazily on the first
 * getInstance call, and its constructor registers an inner listener with the SDK. Request
 * listeners are queued as weak references. Each queued listener is answered by the next
 * availability change, or by a timeout task on the ad thread scheduler if it is still queued when
 * that task runs. At most one show listener is held at a time; it is released when the video
 * closes or fails to show.
 */
package com.ixvotix.supersonic;

import com.zf.ServiceLocator;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SupersonicVideoWrapper {
	// Public functions

	public static SupersonicVideoWrapper getInstance() {
		return LazyHolder.s_instance;
	}

	/**
	 * Queries the SDK on every call and stores the answer in m_isReady, which the availability
	 * callbacks also write.
	 */
	public boolean isReady() {
		// The availability is checked on the calling thread, so the value returned is this fresh
		// one, whichever thread asks.
		m_isReady.set(IronSource.isRewardedVideoAvailable());

		return m_isReady.get();
	}

	/**
	 * Matches by identity and removes the first entry whose referent is this listener, skipping
	 * cleared references without removing them. The boolean result decides who answers a request:
	 * the timeout reports failure only when this returns true.
	 */
	public boolean removeRequestListener(final SupersonicRequestListener listener) {
		synchronized(m_requestListeners) {
			WeakReference<SupersonicRequestListener> toRemove = null;

			for (final WeakReference<SupersonicRequestListener> weakRef : m_requestListeners) {
				final SupersonicRequestListener requestListener = weakRef.get();
				if (requestListener != null && requestListener == listener) {
					toRemove = weakRef;
					break;
				}
			}

			// WeakReference keeps Object.equals, so remove drops exactly the entry found above.
			return (toRemove != null && m_requestListeners.remove(toRemove));
		}
	}

	/**
	 * Clears the slot only when it holds this same object, so a caller cannot release another
	 * caller's show.
	 */
	public void removeShowListener(final SupersonicShowListener listener) {
		if (m_showListener == null) {
			return;
		}

		final SupersonicShowListener showListener = m_showListener.get();

		if (showListener != null && showListener == listener) {
			m_showListener = null;
		}
	}

	/**
	 * If the video is already available, the listener succeeds immediately and is never queued.
	 * Otherwise it waits for an availability change or the timeout. Example: a request at 0 s is
	 * answered by onAdAvailable at 5 s, which also empties the queue, so the timeout at 12 s finds
	 * nothing to remove and stays silent. Without a ZAdContext, no timeout is scheduled.
	 */
	public void requestInterstitial(final SupersonicRequestListener listener) {
		if(listener == null) {
			return;
		}

		if (isReady()) {
			listener.onInterstitialRequestSucceeded();

			return;
		}

		// The same list is copied and cleared by onAvailabilityChanged, so every access takes its
		// monitor.
		synchronized(m_requestListeners) {
			m_requestListeners.add(new WeakReference<>(listener));
		}

		final ZAdContext adContext = ServiceLocator.getInstance().getService(ZAdContext.class);

		if(adContext != null) {
			adContext.getAdThreadScheduler().schedule(
					new RequestTooLongNotifier(listener),
					c_requestTimeoutInSeconds, TimeUnit.SECONDS);
		}
	}

	public void showInterstitial(final SupersonicShowListener listener) {
		if(listener == null) {
			return;
		}

		// Clearing the slot here lets a later show proceed once the video becomes available.
		if(isReady() == false) {
			m_showListener = null;

			listener.onInterstitialError(new IronSourceError(510, "Video is not available yet."));

			return;
		}

		// A held reference means a show is still in progress, so a second caller gets error 510
		// instead.
		if(m_showListener != null) {
			listener.onInterstitialError(new IronSourceError(510, "Video is already been displayed."));

			return;
		}

		// The listener is stored before the show starts so that callbacks fired by the show can
		// find it.
		m_showListener = new WeakReference<>(listener);
		IronSource.showRewardedVideo();
	}

	// Private

	private SupersonicVideoWrapper() {
		// Runs once, because only LazyHolder constructs the wrapper.
		IronSource.setLevelPlayRewardedVideoListener(new SupersonicVideoListener());
	}

	/**
	 * Routes SDK rewarded-video callbacks to the queued request listeners and the single show
	 * listener.
	 */
	private class SupersonicVideoListener implements LevelPlayRewardedVideoListener {
		@Override
		public void onAdAvailable(final AdInfo adInfo) {
			onAvailabilityChanged(true);
		}

		@Override
		public void onAdClicked(final Placement placement, final AdInfo adInfo) {
			ZLog.verbose(TAG, "Supersonic video has been clicked.");
		}

		/**
		 * The show slot is cleared after notifying, and whether or not the referent survived, so
		 * the next showInterstitial is not refused.
		 */
		@Override
		public void onAdClosed(final AdInfo adInfo) {
			ZLog.verbose(TAG, "Supersonic video has been closed.");
			if (m_showListener != null) {
				final SupersonicShowListener showListener = m_showListener.get();
				if (showListener != null) {
					showListener.onInterstitialEnded();
				}
			}
			m_showListener = null;
		}

		@Override
		public void onAdOpened(final AdInfo adInfo) {
			// The slot is kept, because the show is still running until close or failure.
			ZLog.verbose(TAG, "Supersonic video has been opened.");
			if (m_showListener != null) {
				final SupersonicShowListener showListener = m_showListener.get();
				if (showListener != null) {
					showListener.onInterstitialStarted();
				}
			}
		}

		@Override
		public void onAdRewarded(final Placement placement, final AdInfo adInfo) {
			ZLog.verbose(TAG, "Supersonic video has a reward, but we don't use it.");
		}

		@Override
		public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
			// A failed show ends the attempt, so the slot is freed just as on close.
			ZLog.verbose(TAG, "There was an error while showing Supersonic video : " + ironSourceError);
			if (m_showListener != null) {
				final SupersonicShowListener showListener = m_showListener.get();
				if (showListener != null) {
					showListener.onInterstitialError(ironSourceError);
				}
			}
			m_showListener = null;
		}

		@Override
		public void onAdUnavailable() {
			onAvailabilityChanged(false);
		}

		/**
		 * Every queued listener gets exactly one answer: success when the video becomes available,
		 * error 509 when it becomes unavailable. Listeners collected in the meantime are skipped.
		 */
		private void onAvailabilityChanged(final boolean isAvailable) {
			ZLog.verbose(TAG, "Supersonic video " + (isAvailable ? "became available." : "is no longer available."));

			// Make a copy of the listeners and clear the original.
			ArrayList<WeakReference<SupersonicRequestListener>> listenersCopy;

			// Taking a copy and clearing the list under the lock, then notifying outside it, keeps
			// other threads unblocked. It also lets a listener call requestInterstitial again
			// without changing the list being iterated.
			synchronized(m_requestListeners) {
				listenersCopy = new ArrayList<>(m_requestListeners);

				m_requestListeners.clear();
			}

			// Actually notify the copied listeners.
			for (final WeakReference<SupersonicRequestListener> weakRef : listenersCopy) {
				final SupersonicRequestListener requestListener = weakRef.get();

				if (requestListener != null) {
					if (isAvailable) {
						requestListener.onInterstitialRequestSucceeded();
					} else {
						requestListener.onInterstitialRequestFailed(new IronSourceError(509, "Ads are no longer available."));
					}
				}
			}

			// Cached last, so isReady callers see the new state only after the listeners have been
			// told.
			m_isReady.set(isAvailable);
		}
	}

	private static class LazyHolder {
		static final SupersonicVideoWrapper s_instance = new SupersonicVideoWrapper();
	}

	/**
	 * Times out one request. The requester is held weakly so that a pending timeout does not keep
	 * it alive.
	 */
	private class RequestTooLongNotifier implements Runnable {
		// Constructor

		RequestTooLongNotifier(final SupersonicRequestListener requester) {
			m_requester = new WeakReference<>(requester);
		}

		// Runnable interface

		@Override
		public void run() {
			final SupersonicRequestListener requestListener = m_requester.get();
			if(requestListener == null) {
				return;
			}

			// Reports failure only if the request is still queued, that is, no availability change
			// has already answered it.
			if (removeRequestListener(requestListener)) {
				requestListener.onInterstitialRequestFailed(new IronSourceError(509, "Request took too long."));
			}
		}

		// Private

		private final WeakReference<SupersonicRequestListener> m_requester;
	}

	// Members

	private static final String TAG = "SupersonicVideoWrapper";

	/**
	 * Seconds a request may wait before it fails with error 509.
	 */
	private static final long c_requestTimeoutInSeconds = 12;

	/**
	 * Pending requests, guarded by the list's own monitor and emptied on every availability
	 * change.
	 */
	private final List<WeakReference<SupersonicRequestListener>> m_requestListeners = new ArrayList<>();
	/**
	 * Null means no show is in progress.
	 */
	private WeakReference<SupersonicShowListener> m_showListener = null;
	/**
	 * Last known availability, written both by isReady and by the availability callbacks.
	 */
	private AtomicBoolean m_isReady = new AtomicBoolean(false);
}
