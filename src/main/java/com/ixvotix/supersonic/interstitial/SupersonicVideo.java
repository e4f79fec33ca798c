/*
 * Wraps one rewarded-style video from the Supersonic video wrapper for the native side. show
 * checks the internet connection, then validity, then the thread manager, and posts a UI-thread
 * task that asks the video wrapper to show with this object's inner listener. The listener maps
 * SDK callbacks onto the base class's close, error and press handlers, with start ignored.
 * Validity needs both the local flag, which invalidate clears for good, and the wrapper's ready
 * state.
 */
package com.ixvotix.supersonic.interstitial;

import android.opengl.GLSurfaceView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.ixvotix.supersonic.SupersonicShowListener;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zf3.core.ZLog;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

public class SupersonicVideo extends AndroidInterstitial
{
	// Private Members
	private static final String TAG = "SupersonicVideo";
	/**
	 * True from construction until invalidate; there is no call that restores it.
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
	protected native void notifyInterstitialWasClosed(boolean awardGranted);
	@Override
	protected native void notifyInterstitialWasPressed();
	
	// Public Methods
	SupersonicVideo(ZAdContext zadContext)
	{
		// Passes the GLSurfaceView from the ServiceLocator to the base class; the video provider
		// creates this object on the GL thread once a request succeeds.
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
            // Every finished video is reported as closed with awardGranted set to true.
            onInterstitialClosed(true);
        }

        @Override
        public void onInterstitialError(IronSourceError ironSourceError)
        {
        	// Only the failure itself is forwarded; the IronSourceError contents are not used.
        	onInterstitialShowError();
        }

        @Override
        public void onInterstitialClicked()
        {
        	onInterstitialPressed();
        }
    }

    // Getters
    static SupersonicInternalListener getListener(SupersonicVideo self) {
    	return self.m_listener;
    }

	/**
	 * This method will make the Video invalid.
	 */
	public void invalidate()
	{
		m_isValid = false;
	}

	/**
	 * This method will signal whether the Video is valid and can be shown to
	 * the user.
	 */
	public boolean isValid()
	{
		return m_isValid && SupersonicVideoWrapper.getInstance().isReady();
	}

	// Methods: Android
	/**
	 * This will show the video (if valid and there is internet). The actual
	 * showing happens on the UI thread.
	 */
	protected boolean show()
	{
		// Check internet
		if(!m_zadContext.hasInternetConnection())
		{
			ZLog.warning(TAG, "Tried to show video, but there is no internet connection.");
			return false;
		}

		// False after invalidate or while the video wrapper is not ready.
		if(!isValid())
		{
			ZLog.warning(TAG, "Tried to show video, but it is no longer valid.");
			return false;
		}

		final IThreadManager gameThreadManager = ServiceLocator.getInstance().get(IThreadManager.class);
		if(gameThreadManager == null)
		{
			ZLog.error(TAG, "Thread manager is not set.");
			return false;
		}

		ZLog.info(TAG, "Showing video...");
		gameThreadManager.runOnUIThread(new Runnable()
		{
			public void run()
			{
				try
				{
					SupersonicVideoWrapper.getInstance().showInterstitial(getListener(SupersonicVideo.this));
					// Reached only when showInterstitial did not throw; an exception goes to the
					// error handler and no will-show report is sent.
					onInterstitialWillShow();
				}
				catch(Exception e)
				{
					onInterstitialShowError();
					e.printStackTrace();
				}
			}
		});
		// The result only says the show was queued on the UI thread, not that the video played.
		return true;
	}
}
