/*
 * Wraps one interstitial from the Supersonic interstitial wrapper for the native side. show checks
 * the internet connection, then this object's validity, then the thread manager, and posts a task
 * to the UI thread that asks the wrapper to show the ad with this object's inner listener. That
 * listener turns SDK callbacks into the base class's close, error and press handlers. Once
 * invalidate is called the object stays invalid, and isValid also needs the wrapper to report
 * ready.
 */
package com.ixvotix.supersonic.interstitial;

import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.zf3.core.ZLog;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

public class SupersonicInterstitial extends AndroidInterstitial
{
	// Private Members
	private static final String TAG = "SupersonicInterstitial";
	/**
	 * Starts true and is only cleared by invalidate; nothing sets it back.
	 */
	private boolean m_isValid = true;
	private final SupersonicInternalListener m_listener = new SupersonicInternalListener();
	private final ZAdContext m_zadContext;

	// Event Handles
	// Communication to native code
	@Override
	protected native void notifyInterstitialError();
	@Override
	protected native void notifyInterstitialWillBeShown();
	@Override
	protected native void notifyInterstitialWasClosed(boolean shouldAward);
	@Override
	protected native void notifyInterstitialWasPressed();
	
	// Public Methods
	SupersonicInterstitial(ZAdContext zadContext)
	{
		// The base class gets the GLSurfaceView registered in the ServiceLocator; the interstitial
		// provider builds this object on the GL thread after a successful request.
		super(ServiceLocator.getInstance().get(GLSurfaceView.class));
		m_zadContext = zadContext;
	}
	
	// Private Methods
    private class SupersonicInternalListener implements SupersonicShowListener
    {
        @Override
        public void onInterstitialStarted()
        {
        }

        @Override
        public void onInterstitialEnded()
        {
            // An ended ad is always reported as a close with the award flag set to true.
            onInterstitialClosed(true);
        }

        @Override
        public void onInterstitialError(IronSourceError ironSourceError)
        {
        	// The IronSourceError details are dropped; only the fact of the failure reaches the
        	// base class.
        	onInterstitialShowError();
        }

        @Override
        public void onInterstitialClicked()
        {
        	onInterstitialPressed();
        }
    }

    // Getters
    static SupersonicInternalListener getListener(SupersonicInterstitial self) {
    	return self.m_listener;
    }

	/**
	 * This method will make the Interstitial invalid.
	 */
	public void invalidate()
	{
		m_isValid = false;
	}

	/**
	 * This method will signal whether the Interstitial is valid and can be
	 * shown to the user.
	 */
	public boolean isValid()
	{
		return m_isValid && SupersonicInterstitialWrapper.getInstance().isReady();
	}

	// Methods: Android
	/**
	 * This will show the interstitial (if valid and there is internet). The
	 * actual showing happens on the UI thread.
	 */
	protected boolean show()
	{
		// Check internet
		if(!m_zadContext.hasInternetConnection())
		{
			ZLog.warning(TAG, "Tried to show interstitial, but there is no internet connection.");
			return false;
		}

		// Fails when invalidate was called or the wrapper does not report ready.
		if(!isValid())
		{
			ZLog.warning(TAG, "Tried to show interstitial, but it is no longer valid.");
			return false;
		}

		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		if(gameThreadManager == null)
		{
			ZLog.error(TAG, "Thread manager is not set.");
			return false;
		}

		ZLog.info(TAG, "Showing interstitial...");
		gameThreadManager.runOnUIThread(new Runnable()
		{
			public void run()
			{
				try
				{
					SupersonicInterstitialWrapper.getInstance().showInterstitial(getListener(SupersonicInterstitial.this));
					// Runs only after showInterstitial returns without throwing, so an exception
					// skips the will-show report and goes to the error handler instead.
					onInterstitialWillShow();
				}
				catch(Exception e)
				{
					onInterstitialShowError();
					e.printStackTrace();
				}
			}
		});
		// True only means the show was scheduled on the UI thread; a failure there is reported
		// later through onInterstitialShowError.
		return true;
	}
}
