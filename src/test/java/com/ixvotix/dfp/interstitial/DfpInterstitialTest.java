/*
 * Tests the DFP interstitial from request to close. The provider requests through the Mobile Ads
 * mediation against StandInAdServer.units, which maps a unit id to a custom event class name and
 * its parameter. A loaded ad is handed to the engine and captured by a provider subclass, so the
 * test can show it in the ad activity and drive the player. The engine calls recorded at each step
 * are then checked. Silent lets a test hold a request open, so it can cancel the request and then
 * answer it late.
 */
package com.ixvotix.dfp.interstitial;

import static com.ixvotix.core.AdStart.engine;
import static com.ixvotix.core.AdStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.gms.ads.StandInAdServer;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvotix.core.AdStart;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.ixvotix.dfp.DfpGoogleImaAdapter;
import com.zaldelix.zframework.EngineCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The DFP interstitial: request through the Mobile Ads mediation, handed to the engine, shown, its events to the engine. */
@RunWith(RobolectricTestRunner.class)
public class DfpInterstitialTest
{
    /**
     * Prefixes of the provider's and the ad's recorded native call names.
     */
    private static final String PROVIDER = "com.ixvotix.dfp.interstitial.DfpInterstitialProvider.";
    private static final String AD = "com.ixvotix.dfp.interstitial.DfpInterstitial.";

    private ZAdContext context;
    /**
     * Written in the provider's success callback, which need not run on the test thread, and read
     * by the test afterwards.
     */
    private volatile DfpInterstitial interstitial;

    /** A custom event that never answers by itself; the test answers through the listener it got. */
    public static class Silent implements CustomEventInterstitial
    {
        /**
         * Static, because the mediation creates the Silent instance itself; the teardown resets it
         * so a later test never answers a stale request.
         */
        static CustomEventInterstitialListener listener;

        /**
         * It only keeps the listener, so the request stays pending until the test calls it.
         */
        public void requestInterstitialAd(Context context, CustomEventInterstitialListener l, String p, MediationAdRequest r, Bundle e) { listener = l; }
        public void showInterstitial() {}
        public void onDestroy() {}
        public void onPause() {}
        public void onResume() {}
    }

    @Before
    public void start()
    {
        context = AdStart.start();
        new AndroidAdSettings();
    }

    @After
    public void end()
    {
        AdStart.end();
        // Units put by one test would otherwise still fill requests in the next.
        StandInAdServer.units.clear();
        Silent.listener = null;
    }

    /** A provider as create() makes it, keeping the interstitial it hands to the engine. */
    private DfpInterstitialProvider provider(String unit)
    {
        return new DfpInterstitialProvider(context, unit)
        {
            @Override
            protected void notifyInterstitialRequestSucceeded(DfpInterstitial nativeObj)
            {
                interstitial = nativeObj;
                super.notifyInterstitialRequestSucceeded(nativeObj);
            }
        };
    }

    @Test
    public void mediatedInterstitialIsHandedToTheEngineAndShown()
    {
        // On the default phone screen, create picks the phone unit out of the two.
        assertEquals("phone-unit", DfpInterstitialProvider.create("phone-unit", "tablet-unit").m_unitId);
        StandInAdServer.units.put("phone-unit", new String[] {DfpGoogleImaAdapter.class.getName(), "file:///ads/spot.mp4"});
        provider("phone-unit").request();
        // Only the prefix is given, because the text after @ is the object's identity hash and
        // differs on each run.
        engine(PROVIDER + "notifyInterstitialRequestSucceeded(com.ixvotix.dfp.interstitial.DfpInterstitial@");
        // A single request asks the engine once for COPPA and once for the target parameters.
        assertEquals(1, EngineCalls.matching("AndroidAdSettings.nativeIsCoppaRestricted()").size());
        assertEquals(1, EngineCalls.matching("AndroidAdSettings.nativeGetTargetParameters()").size());

        // Recording starts afresh here, so the checks below see only the calls made once show is
        // called.
        EngineCalls.record();
        assertTrue(interstitial.show());
        VideoView player = AdStart.adActivityPlayer();
        engine(AD + "notifyInterstitialWillBeShown()");
        ((ViewGroup) player.getParent()).performClick();
        engine(AD + "notifyInterstitialWasPressed()");
        // Finishing playback closes the ad and reports it as closed with true.
        shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        engine(AD + "notifyInterstitialWasClosed(true)");
    }

    @Test
    public void noFillAndCancelTellTheEngineTheRequestFailed()
    {
        // A unit missing from the units map gets no fill, which is reported as a failed request.
        provider("unknown-unit").request();
        engine(PROVIDER + "notifyInterstitialRequestFailed()");

        EngineCalls.record();
        StandInAdServer.units.put("slow-unit", new String[] {Silent.class.getName(), null});
        DfpInterstitialProvider provider = provider("slow-unit");
        provider.request();
        // The request reaches Silent asynchronously, so the main looper is run for up to 500
        // rounds until Silent has a listener.
        for (int i = 0; Silent.listener == null && i < 500; i++) idle();
        // Cancel reports the failure at once; the onAdLoaded that comes after it must produce no
        // success, which the count of 0 proves.
        provider.cancel();
        engine(PROVIDER + "notifyInterstitialRequestFailed()");
        Silent.listener.onAdLoaded();
        idle();
        assertEquals(0, EngineCalls.matching(PROVIDER + "notifyInterstitialRequestSucceeded").size());
    }

    @Test
    public void ownAndIronSourceInterstitialsLoadShowAndClose()
    {
        // null: an ad of the ad server's own, which the player closes
        for (String customEvent : new String[] {null, DfpSupersonicCustomEventInterstitial.class.getName(), DfpSupersonicCustomEventVideo.class.getName()})
        {
            EngineCalls.record();
            StandInAdServer.units.put("filled-unit", new String[] {customEvent, ""});
            provider("filled-unit").request();
            engine(PROVIDER + "notifyInterstitialRequestSucceeded");
            assertTrue(interstitial.show());
            engine(AD + "notifyInterstitialWasClosed(true)");
            // Exactly these two ad calls, in this order and with no press, for every custom event.
            assertEquals(List.of(AD + "notifyInterstitialWillBeShown()", AD + "notifyInterstitialWasClosed(true)"), EngineCalls.matching(AD));
        }
    }

    @Test
    public void ironSourceErrorsMapToMobileAdsErrors()
    {
        // IronSource 509 maps to Mobile Ads no fill (3), 520 to a network error (2), and a code
        // outside these two, here 510, to an internal error (0).
        assertEquals(3, DfpSupersonicUtils.convertErrorCode(new IronSourceError(509, "No ads to show")));
        assertEquals(2, DfpSupersonicUtils.convertErrorCode(new IronSourceError(520, "No internet connection")));
        assertEquals(0, DfpSupersonicUtils.convertErrorCode(new IronSourceError(510, "Not available")));
    }
}
