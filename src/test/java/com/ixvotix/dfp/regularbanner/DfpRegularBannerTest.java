/*
 * Tests the DFP banner in three parts: the provider's request, the banner in the game's main
 * layout, and the screen-dependent choice of size and unit. Requests are filled from
 * StandInAdServer.units, and the engine is told of success or failure. Pause, resume and destroy
 * reach the banner through the service locator's event bus as game activity events; CountingView
 * counts those calls on the banner's view. One test replaces the thread manager, so that the test
 * decides when queued game-thread work runs.
 */
package com.ixvotix.dfp.regularbanner;

import static com.ixvotix.core.AdStart.await;
import static com.ixvotix.core.AdStart.engine;
import static com.ixvotix.core.AdStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixvotix.core.AdStart;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The DFP banner: requested and handed to the engine; shown, hidden and destroyed in the main layout; lifecycle and clicks. */
@RunWith(RobolectricTestRunner.class)
public class DfpRegularBannerTest
{
    private static final String PROVIDER = "com.ixvotix.dfp.regularbanner.DfpRegularBannerProvider.";

    private ZAdContext context;

    /** The stand-in view, counting what the banner asks of it. */
    static class CountingView extends PublisherAdView
    {
        int pauses, resumes, destroys;

        CountingView()
        {
            super(AdStart.game);
        }

        @Override public void pause() { pauses++; }
        @Override public void resume() { resumes++; }
        @Override public void destroy() { destroys++; }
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
        StandInAdServer.units.clear();
        AdStart.end();
    }

    @Test
    public void loadedBannerIsHandedToTheEngineAndNoFillIsAFailure()
    {
        // A null custom event fills the unit with the ad server's own banner.
        StandInAdServer.units.put("phone-banner", new String[] {null, null});
        DfpRegularBannerProvider.create("phone-banner", "tablet-banner").request();
        engine(PROVIDER + "nativeOnSuccess(com.ixvotix.dfp.regularbanner.DfpRegularBanner@");

        DfpRegularBannerProvider.create("other-banner", "tablet-banner").request();
        // other-banner is missing from the units map, so the request fails with code 3 and the
        // no-fill name.
        engine(PROVIDER + "nativeOnFailed(3, ERROR_CODE_NO_FILL)");
    }

    @Test
    public void bannerIsShownHiddenAndDestroyedInTheMainLayout()
    {
        CountingView view = new CountingView();
        DfpRegularBanner banner = new DfpRegularBanner(context, view);
        RelativeLayout layout = AdStart.layout();
        banner.showBanner();
        // A second show must leave exactly one banner view in the layout.
        banner.showBanner();
        idle();
        // beside ZView in the game's main layout
        assertEquals(2, layout.getChildCount());
        assertSame(view, layout.getChildAt(1));
        // The banner is pinned to the bottom of the main layout.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        // A click on the view is passed on to the engine.
        view.performClick();
        engine("com.ixvotix.dfp.regularbanner.DfpRegularBanner.nativeOnClick()");
        ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
        ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        // Each game activity event reaches the view exactly once.
        assertEquals(1, view.pauses);
        assertEquals(1, view.resumes);

        // Hide takes the view out and a later show puts it back, so the banner can be reused after
        // a hide.
        banner.hideBanner();
        idle();
        assertEquals(1, layout.getChildCount());
        banner.showBanner();
        idle();
        assertEquals(2, layout.getChildCount());

        // The destroy event removes the view, destroys it once and takes the banner off the bus,
        // so the pause posted after it leaves the count at 1.
        ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        idle();
        assertEquals(1, layout.getChildCount());
        assertEquals(1, view.destroys);
        ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
        assertEquals(1, view.pauses);
    }

    @Test
    public void bannerDestroyedByTheEngineLeavesTheBus()
    {
        DfpRegularBanner banner = new DfpRegularBanner(context, new CountingView());
        // Being destroyed by the engine also unregisters the banner from the bus.
        banner.destroyBanner();
        assertFalse(ServiceLocator.instance().getEventBus().isRegistered(banner));
    }

    @Test
    public void cancelBeforeTheEngineGetsTheLoadedBannerFailsTheRequestOnce()
    {
        // the game thread is the test's: what is queued there runs when the test runs it
        List<Runnable> gameThread = new CopyOnWriteArrayList<>();
        // Game-thread work is only queued in the list, while UI-thread work still goes to the main
        // looper, so the test can run the engine's share step by step.
        ServiceLocator.instance().set(IThreadManager.class, new IThreadManager()
        {
            public void runOnGLThread(Runnable runnable) { gameThread.add(runnable); }
            public void runOnUIThread(Runnable runnable) { new Handler(Looper.getMainLooper()).post(runnable); }
        });
        StandInAdServer.units.put("phone-banner", new String[] {null, null});
        DfpRegularBannerProvider provider = DfpRegularBannerProvider.create("phone-banner", "tablet-banner");
        provider.request();
        // The request works off the test thread, so the test waits until the first game-thread job
        // has arrived.
        await(() -> !gameThread.isEmpty());
        gameThread.remove(0).run(); // the target parameters
        // The banner has loaded, but its delivery to the engine is still queued.
        await(() -> !gameThread.isEmpty()); // the loaded banner
        // Cancelling at this point must turn the queued delivery into the failure, not a success.
        provider.cancel();
        // Running whatever is left yields exactly one failure, -1 "Request cancelled by user", and
        // no nativeOnSuccess.
        while (!gameThread.isEmpty())
        {
            gameThread.remove(0).run();
        }
        assertEquals(Arrays.asList(PROVIDER + "nativeOnFailed(-1, Request cancelled by user)"), EngineCalls.matching(PROVIDER));
    }

    /** The banner size the provider would ask for on this screen. */
    private static AdSize size(String qualifiers) throws Exception
    {
        AdStart.end();
        RuntimeEnvironment.setQualifiers(qualifiers);
        AdStart.start();
        new AndroidAdSettings();
        DfpRegularBannerProvider provider = DfpRegularBannerProvider.create("phone-banner", "tablet-banner");
        Method getBannerSize = DfpRegularBannerProvider.class.getDeclaredMethod("getBannerSize");
        getBannerSize.setAccessible(true);
        return (AdSize) getBannerSize.invoke(provider);
    }

    @Test
    public void sizeAndUnitFollowTheScreen() throws Exception
    {
        // 700 by 400 dp gives the 320x50 banner, 720 by 1000 dp the 468x60 full banner, and 1280
        // by 800 dp the 728x90 leaderboard.
        assertSame(AdSize.BANNER, size("w700dp-h400dp-mdpi"));
        assertSame(AdSize.FULL_BANNER, size("w720dp-h1000dp-mdpi"));
        assertSame(AdSize.LEADERBOARD, size("w1280dp-h800dp-mdpi"));

        // The game is still on the 1280 by 800 screen from the last size call, and only
        // tablet-banner can fill, so a success shows that the tablet unit was chosen.
        StandInAdServer.units.put("tablet-banner", new String[] {null, null});
        DfpRegularBannerProvider.create("phone-banner", "tablet-banner").request();
        engine(PROVIDER + "nativeOnSuccess");
    }
}
