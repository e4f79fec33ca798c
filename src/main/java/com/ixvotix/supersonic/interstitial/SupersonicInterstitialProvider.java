package com.ixvotix.supersonic.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicRequestListener;
import com.zf3.core.ZLog;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

/**
 * SupersonicInterstitialProvider requests interstitials from the Supersonic
 * SDK and reports the results to native code.
 */
public class SupersonicInterstitialProvider implements SupersonicRequestListener
{
	// Private Members
	protected static final String TAG = "SupersonicStaticPrv";

	// State
	protected boolean m_requestIsActive = false;

	// Ad context
	protected final ZAdContext m_zadContext;

	// Event Handles
	// Communication to native code
	protected native void notifyInterstitialRequestFailed();
	/**
	 * On success native code receives a fresh SupersonicInterstitial built on the game thread.
	 */
	protected native void notifyInterstitialRequestSucceeded(SupersonicInterstitial interstitial);

    // Public Methods
	/**
	 * Factory method to create the provider using the ZAdContext from the
	 * ServiceLocator. If no context is registered this method will return
	 * null.
	 */
	public static SupersonicInterstitialProvider create()
	{
		// Get reference to the ad context
		ZAdContext zadContext = ServiceLocator.getInstance().get(ZAdContext.class);
		// Returns null instead of throwing when the ZAdContext is missing, so callers must check
		// the result.
		if(zadContext != null)
		{
			return new SupersonicInterstitialProvider(zadContext);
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
			// Reports an active request as failed, so native code still gets exactly one result;
			// 510 is only used in this message.
			onInterstitialRequestFailed(new IronSourceError(510, "Request cancelled."));
		}

		// Runs even when no request is active, so the listener is removed from the wrapper either
		// way.
		cleanUp();
	}

	// Private Methods
	private SupersonicInterstitialProvider(ZAdContext zadContext)
	{
		m_zadContext = zadContext;
	}

	/**
	 * This will clean up all resources and clean up from this active request.
	 */
	protected void cleanUp()
	{
		// Clearing the flag makes any later SDK callback for this request be ignored by the sanity
		// checks.
		m_requestIsActive = false;
		SupersonicInterstitialWrapper.getInstance().removeRequestListener(this);
	}

	// Methods Overridden: SupersonicRequestListener
	/**
	 * Code to execute if a provider is unable to provide a new Interstitial
	 * object.
	 */
	@Override
	public void onInterstitialRequestFailed(IronSourceError ironSourceError)
	{
		// Sanity
		if(!m_requestIsActive)
		{
			// A late or duplicate callback after cleanUp ends here with no native notification.
			ZLog.warning(TAG, "Received successful response from Supersonic, but wasn't waiting for it.");
			return;
		}

		// Clean up SDK listeners
		cleanUp();

		// Get thread manager
		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		// If no runner is registered, cleanup has already happened and native code is never told
		// of the failure.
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
	 * Code to execute if a provider is able to provide a new Interstitial
	 * object.
	 */
	@Override
	public void onInterstitialRequestSucceeded()
	{
		// Sanity
		if(!m_requestIsActive)
		{
			// Guards against a success arriving after cancel() or after an earlier result.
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
            	// A failure while building the interstitial, such as in its constructor, is turned
            	// into a request failure, so native code still gets one result.
            	try {
            		// Let native side know of success in game thread!
        			notifyInterstitialRequestSucceeded(new SupersonicInterstitial(m_zadContext));
            	}
            	catch(Exception e) {
            		e.printStackTrace();
            		notifyInterstitialRequestFailed();
            	}

            }
        });
	}

	/**
	 * Start the request for a new Interstitial. The result is reported
	 * through onInterstitialRequestSucceeded or onInterstitialRequestFailed.
	 */
	public void request()
	{
		// Avoid duplicate requests
		if(m_requestIsActive)
		{
			ZLog.warning(TAG, "Tried to request new interstitial, but it already being requested.");
			return;
		}
		// The flag is set before the wrapper call so a synchronous callback from the wrapper
		// passes the sanity check.
		m_requestIsActive = true;

		SupersonicInterstitialWrapper.getInstance().requestInterstitial(this);
	}
}
