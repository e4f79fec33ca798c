/*
 * Calls the IMA custom event's interstitial request directly and records what it reports back
 * through a listener built as a dynamic proxy. An empty ad tag is rejected by the adapter itself
 * with code 0. A file tag with no active network reaches the IMA request, and that request's
 * failure arrives as code 3. idle runs the queued main-thread work before each check.
 */
package com.ixvotix.dfp;

import static com.ixvotix.core.AdStart.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.ixvotix.core.AdStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The IMA custom event as mediation calls it: what it rejects itself (0) and what the IMA request fails (3). */
@RunWith(RobolectricTestRunner.class)
public class DfpGoogleImaAdapterTest
{
    @After
    public void end()
    {
        AdStart.end();
    }

    @Test
    public void emptyTagFailsWith0AndAFailedImaRequestWith3()
    {
        AdStart.start();
        final List<String> heard = new ArrayList<String>();
        // The proxy turns every listener call into its method name plus its arguments as
        // Arrays.toString prints them, for example "onAdFailedToLoad[0]".
        CustomEventInterstitialListener listener = (CustomEventInterstitialListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitialListener.class},
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : Arrays.toString(args))));

        new DfpGoogleImaAdapter().requestInterstitialAd(AdStart.game, listener, "", null, null);
        idle();
        assertEquals(Arrays.asList("onAdFailedToLoad[0]"), heard);

        // Clearing the list makes the second assertion see only the second request.
        heard.clear();
        ConnectivityManager connectivity = (ConnectivityManager) AdStart.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the IMA request for the file tag fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new DfpGoogleImaAdapter().requestInterstitialAd(AdStart.game, listener, "file:///ads/spot.mp4", null, null);
        idle();
        assertEquals(Arrays.asList("onAdFailedToLoad[3]"), heard);
    }
}
