/*
 * Drives the Supersonic interstitial and rewarded-video ad sources against the IronSource SDK that
 * AdStart sets up, and checks the engine callbacks they make, in order. Each test runs between
 * AdStart.start() and AdStart.end(). The sources take over the SDK's single interstitial listener
 * and single rewarded listener, so teardown rebuilds the wrappers' own listener objects by
 * reflection and installs them again, then drains the main looper. sourceCalls() keeps only calls
 * under the shared source prefix and masks SDK object identities, so the assertions compare call
 * names and plain arguments only.
 */
package com.ixvotix.supersonic.adsource;

import static com.ixvotix.core.AdStart.engine;
import static com.ixvotix.core.AdStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ixvotix.core.AdStart;
import com.ixvotix.supersonic.SupersonicInterstitialWrapper;
import com.ixvotix.supersonic.SupersonicVideoWrapper;
import com.zaldelix.zframework.EngineCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** The ad source path: SDK events reach the engine on the game thread, in order. */
@RunWith(RobolectricTestRunner.class)
public class SupersonicAdSourcesTest
{
    /**
     * Both sources report through this one prefix; it is the filter for EngineCalls.matching and
     * the length cut off in sourceCalls().
     */
    private static final String SOURCE = "com.ixvotix.core.adsource.AndroidAbstractInterstitialAdSource.";

    @Before
    public void start()
    {
        AdStart.start();
    }

    /** The sources took the SDK's one listener of each kind: give them back to the wrappers. */
    @After
    public void stop() throws Exception
    {
        AdStart.end();
        // Without this the next test's wrappers would get no SDK events, because the sources'
        // listeners would still be installed.
        IronSource.setLevelPlayInterstitialListener((LevelPlayInterstitialListener) wrapperListener(
                SupersonicInterstitialWrapper.getInstance(), "SupersonicInterstitialListener"));
        IronSource.setLevelPlayRewardedVideoListener((LevelPlayRewardedVideoListener) wrapperListener(
                SupersonicVideoWrapper.getInstance(), "SupersonicVideoListener"));
        // Runs whatever teardown posted to the main looper here, so it cannot land in the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an inner listener class of a wrapper, named by its simple name, bound to that
     * wrapper.
     */
    private static Object wrapperListener(Object wrapper, String name) throws Exception
    {
        // The binary name of an inner class is Outer$Inner, and its declared constructor takes the
        // enclosing instance as its first parameter, hence
        // getDeclaredConstructor(wrapper.getClass()).
        Constructor<?> constructor = Class.forName(wrapper.getClass().getName() + "$" + name).getDeclaredConstructor(wrapper.getClass());
        // Lets the test call the constructor whatever its access modifier.
        constructor.setAccessible(true);
        return constructor.newInstance(wrapper);
    }

    /** The engine calls of the sources, without the ad info objects. */
    private static List<String> sourceCalls()
    {
        List<String> calls = new ArrayList<>();
        for (String call : EngineCalls.matching(SOURCE))
        {
            // Cuts the prefix and replaces each default toString of an SDK object with "_", e.g.
            // "onLoadedNative(com.ironsource.a.B@7f)" becomes "onLoadedNative(_)".
            calls.add(call.substring(SOURCE.length()).replaceAll("com\\.ironsource\\.[\\w.]+@\\w+", "_"));
        }
        return calls;
    }

    @Test
    public void interstitialIsCachedShownAndClosed()
    {
        SupersonicInterstitialAdSource source = new SupersonicInterstitialAdSource();
        // cache() starts a load, and the source reports ready only after the engine has seen
        // onLoadedNative.
        source.cache();
        // engine(...) is handed the start of the call expected next; sourceCalls() only asserts
        // once it has passed.
        engine(SOURCE + "onLoadedNative(");
        assertTrue(source.isReady());
        // An empty placement reaches the SDK as null, as the log check below shows.
        source.show("", "level_end");
        engine(SOURCE + "onWasClosedNative(");
        // One show gives exactly three calls: loaded, will be shown, and closed with true.
        assertEquals(List.of("onLoadedNative(_)", "onWillBeShownNative(_)", "onWasClosedNative(true, _)"), sourceCalls());
        assertTrue(logged("IronSource").contains("showInterstitial null"));

        // nothing ready: the show fails with the SDK's error
        source.show("menu", "");
        engine(SOURCE + "onErrorNative(");
        // Index 3 because the first show's three calls come first; the error carries the SDK's
        // message and code 509.
        assertEquals("onErrorNative(No ads to show, 509, _)", sourceCalls().get(3));
        source.cleanup();
    }

    @Test
    public void rewardedVideoIsShownAtItsPlacementAndRewarded()
    {
        SupersonicVideoAdSource source = new SupersonicVideoAdSource();
        // No cache() here: the rewarded source gets its loaded callback without one.
        engine(SOURCE + "onLoadedNative(");
        assertTrue(source.isReady());
        source.show("double_coins", "shop");
        engine(SOURCE + "onWasClosedNative(");
        // The reward is reported between the start of the show and the close.
        assertEquals(List.of("onLoadedNative(_)", "onWillBeShownNative(_)", "onRewardedNative(_, _)", "onWasClosedNative(true, _)"),
                sourceCalls());
        // The first argument of show() is the placement passed to the SDK; the second, "shop",
        // does not appear in this log line.
        assertTrue(logged("IronSource").contains("showRewardedVideo double_coins"));
        source.cleanup();
    }
}
