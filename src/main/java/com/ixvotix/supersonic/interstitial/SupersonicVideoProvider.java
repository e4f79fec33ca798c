package com.ixvotix.supersonic.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zf3.core.ZLog;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

/**
 * SupersonicVideoProvider requests videos from the Supersonic SDK and
 * reports the results to native code.
 */
public class SupersonicVideoProvider implements SupersonicRequestListener
{
	// Private Members
	protected static final String TAG = "SupersonicVideoPrv";

	// State
	protected boolean m_requestIsActive = false;

	// Ad context
	protected final ZAdContext m_zadContext;

	// Event Handles
	// Communication to native code
	protected native void notifyInterstitialRequestFailed();
	/**
	 * Native code receives a new SupersonicVideo built on the game thread.
	 */
	protected native void notifyInterstitialRequestSucceeded(SupersonicVideo video);

    // Public Methods
	/**
	 * Factory method to create the provider using the ZAdContext from the
	 * ServiceLocator. If no context is registered this method will return
	 * null.
	 */
	public static SupersonicVideoProvider create()
	{
		// Get reference to the ad context
		ZAdContext zadContext = ServiceLocator.getInstance().get(ZAdContext.class);
		// Returns null when no ZAdContext is registered.
		if(zadContext != null)
		{
			return new SupersonicVideoProvider(zadContext);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Cancel the request and clean up
	 */
	public void cancel()
	{
		if(m_requestIsActive)
		{
			// Sends a synthetic failure so native code sees the request end; the SDK's own later
			// reply is then ignored.
			onInterstitialRequestFailed(new IronSourceError(510, "Request cancelled."));
		}

		cleanUp();
	}

	// Private Methods
	private SupersonicVideoProvider(ZAdContext zadContext)
	{
		m_zadContext = zadContext;
	}

	/**
	 * This will clean up all resources and clean up from this active request.
	 */
	protected void cleanUp()
	{
		// Clearing the flag before removing the listener makes any late callback a no-op.
		m_requestIsActive = false;
		SupersonicVideoWrapper.getInstance().removeRequestListener(this);
	}

	// Methods Overridden: SupersonicRequestListener
	/**
	 * Code to execute if a provider is unable to provide a new Video
	 * object.
	 */
	@Override
	public void onInterstitialRequestFailed(IronSourceError ironSourceError)
	{
		// Sanity
		if(!m_requestIsActive)
		{
			ZLog.warning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
			return;
		}

		// Clean up SDK listeners
		cleanUp();

		// Get thread manager
		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		// Without a runner the failure is dropped after cleanup, and native code gets no result.
		if(gameThreadManager == null)
		{
			ZLog.error(TAG, "Thread manager is no set.");
			return;
		}

		//Run on gamethread
		gameThreadManager.runOnGLThread(new Runnable()
		{
            public void run()
            {
		        notifyInterstitialRequestFailed();
            }
        });
	}

	/**
	 * Code to execute if a provider is able to provide a new Video object.
	 */
	@Override
	public void onInterstitialRequestSucceeded()
	{
		// Sanity
		if(!m_requestIsActive)
		{
			// Ignores success arriving after cancel() or after a result was already handled.
			ZLog.warning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
			return;
		}

		// Clean up SDK listeners
		cleanUp();

		// Get thread manager
		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		if(gameThreadManager == null)
		{
			ZLog.error(TAG, "Thread manager is no set.");
			return;
		}

		//Run on gamethread
		gameThreadManager.runOnGLThread(new Runnable()
		{
            public void run()
            {
            	// A video that cannot be constructed is reported as a failed request.
            	try {
            		// Let native side know of success in game thread!
        			notifyInterstitialRequestSucceeded(new SupersonicVideo(m_zadContext));
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            		notifyInterstitialRequestFailed();
            	}

            }
        });
	}

	/**
	 * Start the request for a new Video on the UI thread. The result is
	 * reported through onInterstitialRequestSucceeded or
	 * onInterstitialRequestFailed.
	 */
	public void request()
	{
		// Avoid duplicate requests
		if(m_requestIsActive)
		{
			ZLog.warning(TAG, "Tried to request new video, but it already being requested.");
			return;
		}

		// Thread management
		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		// Checked before the flag is set, so a missing runner leaves the provider free to request
		// again.
		if(gameThreadManager == null)
		{
			ZLog.error(TAG, "Thread manager is no set.");
			return;
		}

		// Set before queuing so a second request() made before the UI thread runs is still
		// rejected.
		m_requestIsActive = true;
		final SupersonicVideoProvider listener = this;
		gameThreadManager.runOnUIThread(new Runnable()
		{
		    public void run()
		    {
				// Unlike the interstitial provider, this request is made on the UI thread, not on
				// the calling thread; a cancel before this runs has already ended the request.
				if (m_requestIsActive)
				{
					SupersonicVideoWrapper.getInstance().requestInterstitial(listener);
				}
		    }
		});
	}
}
