/*
 * Wraps a DFP interstitial that has already finished loading, so it can be shown later and its
 * display events reported. The constructor takes over the ad's listener, so from then on opens,
 * clicks and closes arrive here rather than at whoever loaded the ad. show() checks for a network
 * connection and for validity, then posts the actual display to the UI thread through
 * IThreadManager. Its result only says whether that post happened. Clicks and closes go to the
 * base class hooks, and the four notify methods are implemented in native code.
 */
package com.ixvotix.dfp.interstitial;

import android.opengl.GLSurfaceView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.interstitial.AndroidInterstitial;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

public class DfpInterstitial extends AndroidInterstitial {
    
    /**
     * The load callbacks are left empty because an instance is only built around an ad that has
     * already loaded.
     */
    private class DfpInterstitialListenerImpl extends AdListener {
        
        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
            ZLog.info(TAG, "Interstitial [id=" + m_unitID + "] has been clicked.");
            // Leaving the app is the one click signal handled here, and it is passed to the base
            // class as a press.
            onInterstitialPressed();
        }

        @Override
        public void onAdOpened() {
            ZLog.info(TAG, "Interstitial showed [id=" + m_unitID + "].");
        }

        @Override
        public void onAdClosed() {
            ZLog.info(TAG, "Interstitial was closed [id=" + m_unitID + "].");
            // Every close passes true to the base class.
            onInterstitialClosed(true);
        }

        @Override
        public void onAdLoaded() {
        }
    }

    
    
    protected static final String TAG = "DfpInterstitial";
    
    protected DfpInterstitialListenerImpl m_dfpInterstitialAdsListener;
    protected PublisherInterstitialAd m_dpfInterstitialAd;
    protected final ZAdContext m_zadContext;
    protected String m_unitID;

    /**
     * Starts true and is cleared only by invalidate(). Nothing sets it back, so an invalidated
     * instance can never be shown again.
     */
    protected boolean m_isValid = true;
    


    // public ---------------------------------------------------------------------------------------------------------

    public DfpInterstitial(ZAdContext zadContext, PublisherInterstitialAd dfpInterstitialAd) {
        // The GLSurfaceView comes from the ServiceLocator; the base class receives whatever it
        // returns, which may be null.
        super(ServiceLocator.getInstance().get(GLSurfaceView.class));

        m_dpfInterstitialAd = dfpInterstitialAd;
        m_dfpInterstitialAdsListener = new DfpInterstitialListenerImpl();
        // setAdListener keeps a single listener, so this replaces the one the loader attached, and
        // the loader stops hearing from this ad.
        m_dpfInterstitialAd.setAdListener(m_dfpInterstitialAdsListener);
        
        // Read once and used only in log messages.
        m_unitID = m_dpfInterstitialAd.getAdUnitId();
        m_zadContext = zadContext;
    }
    
    public void invalidate() {
        m_isValid = false;
    }
    
    public boolean isValid() {
        // Also false if the ad passed to the constructor was null.
        return m_dpfInterstitialAd != null && m_isValid;
    }

    // protected ------------------------------------------------------------------------------------------------------

    protected boolean show() {
        // Stays false on each of the three early exits: no connection, no longer valid, or no
        // thread manager registered.
        boolean showRequested = false;
        if (!m_zadContext.hasInternetConnection()) {
            ZLog.warning(TAG, "Tried to show interstitial [id=" + m_unitID + "], but there is no internet connection.");
        } else if (!isValid()) {
            ZLog.warning(TAG, "Tried to show interstitial [id=" + m_unitID + "], but it is no longer valid.");            
        } else {
            ZLog.info(TAG, "Showing interstitial [id=" + m_unitID + "]...");

            IThreadManager threadManager = ServiceLocator.getInstance().get(IThreadManager.class);
            if (null == threadManager) {
                ZLog.error(TAG, "Thread manager is unspecified.");
            } else {
                // The display runs later on the UI thread. A failure there cannot change the value
                // already returned, so it is reported through onInterstitialShowError instead.
                threadManager.runOnUIThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            m_dpfInterstitialAd.show();
                            // Only reached when show() returned without throwing.
                            onInterstitialWillShow();
                        }
                        catch(Exception e) {
                            onInterstitialShowError();
                            e.printStackTrace();
                        }
                    }
                });
                
                // true means the display was queued, not that the ad appeared.
                showRequested = true;
            }
        }
        return showRequested;
    }
    
    @Override
    protected native void notifyInterstitialError();

    @Override
    protected native void notifyInterstitialWasClosed(boolean shouldShowInAppPurchase);

    @Override
    protected native void notifyInterstitialWasPressed();

    @Override
    protected native void notifyInterstitialWillBeShown();
}
