/*
 * Serves as a Google Mobile Ads mediation custom event that loads and shows interstitials through
 * the AdMarvel SDK. requestInterstitialAd checks the ad context and a debug toggle, then parses
 * the JSON server parameter into a partner id and a site id for a phone or a tablet. It marks the
 * format as loading and creates and sends the AdMarvel request on the ad thread. The inner
 * listener receives the results, keeps the ad data that showInterstitial needs, and relays events
 * to the mediation listener on the main activity's UI thread. Success and failure both clear the
 * loading flag, and onDestroy detaches the listener.
 */
package com.ixvotix.dfp.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvotix.admarvel.AdMarvelHelper;
import com.ixvotix.admarvel.debug.AdMarvelDebugSettings;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.core.debug.AdNetworkDebugSettings.AdFormat;
import com.ixvotix.dfp.DfpUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DfpAdMarvelCustomEventInterstitial implements CustomEventInterstitial {

	private static final String TAG = "DfpAdMarvelInterstitial";

	/**
	 * Custom event parameters keys
	 */
	private static final String PARTNER_ID = "partnerId";
	/**
	 * These are the JSON keys read from the server parameter.
	 */
	private static final String PHONE_SITE_ID = "phoneSiteId";
	private static final String TABLET_SITE_ID = "tabletSiteId";

	/**
	 * This holds the phone or the tablet id, picked by device type, and it is used for both the
	 * request and the display call.
	 */
	private String m_siteID = null;
	private String m_partnerID = null;
	
	private ZAdContext m_zAdContext = null;
	private AdMarvelInterstitialAds m_adMarvelInterstitial = null;
	private final AdMarvelDebugSettings m_debugSettings = AdMarvelDebugSettings.instance();
	private CustomEventInterstitialListener m_listener = null;
	/**
	 * Filled by onReceiveInterstitialAd and passed to displayInterstitial; it stays null until an
	 * ad arrives.
	 */
	private AdMarvelUtils.SDKAdNetwork m_sdkAdNetwork = null;
	private AdMarvelAd m_adMarvelAd = null;
	/**
	 * Set when AdMarvel launches its own activity, so that onClose can finish that activity.
	 */
	private AdMarvelActivity m_adMarvelActivity = null;
	
	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) 
	{
		m_listener = listener;
		m_zAdContext = ZAdContext.instance();
		
		if(m_zAdContext==null)
		{
			Log.e(TAG, "ZAdContext is null.");
			// Without the context there is no main activity to post to, so the listener is told on
			// the caller's thread.
			m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}
		
		// When the debug toggle turns the format off, the request fails as an internal error and
		// AdMarvel is never called.
		if(!m_debugSettings.isFormatEnabled(AdFormat.InterstitialAd))
		{
			Log.w(TAG, "AdMarvel is disabled by debug option.");
        	reportFailedRequest(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			return;
		}
		
		try
		{
			parseServerParams(serverParameter);
		}
		catch(JSONException e)
		{
			Log.e(TAG, "Can't parse server params.");
			// A malformed parameter string is reported as an invalid request, the same code used for
			// missing ids.
			reportFailedRequest(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		
		// A missing or empty id fails the request, for example on a tablet when the parameter
		// holds only phoneSiteId.
		if(!isIdsValid())
		{
			Log.e(TAG, "Server params are not valid.");
			reportFailedRequest(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		
		// The loading flag is set only after every check has passed, and reportFailedRequest or
		// reportSuccessfulRequest clears it.
		m_debugSettings.setFormatLoading(AdFormat.InterstitialAd, true);
				
		// The AdMarvel objects are built on the ad thread, and each callback is later posted to
		// the UI thread.
		m_zAdContext.runOnAdThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				internalRequest();	
			}
		});
	}

	@Override
	public void showInterstitial() 
	{
		// If no ad is available, nothing happens and the listener is not told. Only when
		// displayInterstitial returns false does onClose run, so mediation gets a close event.
		if(m_adMarvelInterstitial!=null 
		&& m_adMarvelInterstitial.isInterstitialAdAvailable()
		&& !m_adMarvelInterstitial.displayInterstitial(
				m_zAdContext.getMainActivity(), m_sdkAdNetwork, m_siteID, m_adMarvelAd))
		{
			Log.e(TAG, "Interstitial wasn't shown - call to AdMarvel returned 'false'.");
			onClose();
		}				
	}

	private void reportFailedRequest(final int errorType)
	{
		// The flag is cleared at once, on the calling thread, and only the listener call is posted
		// to the UI thread.
		m_debugSettings.setFormatLoading(AdFormat.InterstitialAd, false);		
		m_zAdContext.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				m_listener.onAdFailedToLoad(errorType);				
			}
		});
	}
	
	private void reportSuccessfulRequest()
	{
		m_debugSettings.setFormatLoading(AdFormat.InterstitialAd, false);
		m_zAdContext.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				m_listener.onAdLoaded();				
			}
		});
	}
	
	@Override
	public void onDestroy() 
	{
		Log.i(TAG, "clean up");
		// With these cleared, showInterstitial does nothing until a new request succeeds.
		m_adMarvelAd = null;
        if (m_adMarvelInterstitial != null) 
        {
        	// Detaching the listener stops late AdMarvel callbacks from reaching this object.
        	m_adMarvelInterstitial.setListener(null);
        }
        m_adMarvelInterstitial = null;
	}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}
	
	private void parseServerParams(String serverParameters) throws JSONException
	{
		JSONTokener jsonTokener = new JSONTokener(serverParameters);
		JSONObject json = new JSONObject(jsonTokener);
		String partnerID = DfpUtils.getJsonValue(json, PARTNER_ID, String.class);
		String phoneSiteID = DfpUtils.getJsonValue(json, PHONE_SITE_ID, String.class);
		String tabletSiteID = DfpUtils.getJsonValue(json, TABLET_SITE_ID, String.class);

		m_partnerID = partnerID;
		// isTablet picks the tablet id; otherwise the phone id is used.
		m_siteID = !m_zAdContext.isTablet() ? phoneSiteID : tabletSiteID;  
	}
	
	private boolean isIdsValid()
	{
		return (m_partnerID!=null && !m_partnerID.isEmpty() && m_siteID!=null && !m_siteID.isEmpty());
	}
	
    private void internalRequest()
    {
    	// Each request makes a new AdMarvel instance that replaces the previous one.
    	m_adMarvelInterstitial = new AdMarvelInterstitialAds(m_zAdContext.getMainActivity());
    	m_adMarvelInterstitial.setListener(new DfpAdMarvelInterstitialAdListener());
        
    	try {
			Map target = AdMarvelHelper.getTargetParameters(m_zAdContext);                  	    	

			Log.i(TAG, "Requesting new interstitial [id=" + m_siteID + "]:");
			Log.i(TAG, "----> target params: " + target.toString());

        	// make request
			m_adMarvelInterstitial.requestNewInterstitialAd(
            		m_zAdContext.getMainActivity(), target, m_partnerID, m_siteID);
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
			Log.e(TAG, "Can't request interstitial.");
			reportFailedRequest(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		}		
    }
 
    private void onClose()
    {    
    	Log.i(TAG, "Interstitial was closed [id=" + m_siteID + "].");
    	
    	// A failure while finishing the AdMarvel activity is only printed, so the close event is
    	// still sent.
    	try 
    	{
    		if (m_adMarvelActivity != null) 
    		{
    			m_adMarvelActivity.finish();
    			m_adMarvelActivity = null;
    		}
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    	
    	m_zAdContext.getMainActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				m_listener.onAdClosed();				
			}
		});
    }
	
	private class DfpAdMarvelInterstitialAdListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener
	{
		@Override
		public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitial) 
		{
			Log.i(TAG, "Interstitial requested [id=" + m_siteID + "].");			
		}
		
		@Override
		public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, 
				AdMarvelInterstitialAds adMarvelInterstitial, AdMarvelAd adMarvelAd) 
		{
			m_sdkAdNetwork = sdkAdNetwork;
			// The network and the ad are both kept because showInterstitial passes them back to
			// displayInterstitial.
			m_adMarvelAd = adMarvelAd;
			
			Log.i(TAG, "Interstitial has been fetched successfully");
			Log.i(TAG, "------> sdkAdNetwork: " + sdkAdNetwork);
			Log.i(TAG, "------> siteId:       " + m_adMarvelAd.getSiteId());
			reportSuccessfulRequest();
			
		}
		
		@Override
		public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, 
				AdMarvelInterstitialAds adMarvelInterstitial, int errorCode, AdMarvelUtils.ErrorReason errorReason) 
		{
			Log.i(TAG, "Failed to receive an interstitial");
			Log.i(TAG, "----> sdkAdNetwork: " + sdkAdNetwork);
			Log.i(TAG, "----> siteId:       " + m_siteID);
			Log.i(TAG, "----> errorCode:    " + errorCode);
			Log.i(TAG, "----> errorReason:  " + errorReason.toString());
			// The AdMarvel error code and reason are only logged, and the mediation listener
			// always gets NO_FILL.
			reportFailedRequest(AdRequest.ERROR_CODE_NO_FILL);
		}
		
		@Override
		public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitial) 
	    {
			onClose();
	    }
		 
		@Override
		public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity,
				AdMarvelInterstitialAds adMarvelInterstitial) 
		{
			Log.i(TAG, "AdMarvel activity has been launched [id=" + m_siteID + "].");
			m_adMarvelActivity = adMarvelActivity;
		}		

		@Override
		public void onClickInterstitialAd(String siteId,
				AdMarvelInterstitialAds adMarvelInterstitial) 
		{
			Log.i(TAG, "Interstitial [id=" + m_siteID + "] has been clicked.");
			m_zAdContext.getMainActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					m_listener.onAdClicked();				
				}
			});
		}

		@Override
		public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitial) 
		{
			Log.i(TAG, "Interstitial has been displayed [id=" + m_siteID + "].");
			m_zAdContext.getMainActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					m_listener.onAdOpened();				
				}
			});
		}		
	}	
}
