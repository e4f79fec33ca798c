/*
 * Exercises GoogleIapManager against PaidStore: connecting with retries, listing products, buying,
 * acknowledging, consuming, restoring on resume and stopping on destroy. Each test sets up
 * PaidStore, calls the manager, then calls engine(seconds). That helper moves the main looper's
 * clock ahead, waits for the GL thread to run what was queued earlier, and returns the manager's
 * calls since the previous engine() call. The expected lists are compared in order, so callback
 * order is part of every check.
 */
package com.zf3.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.zaldelix.zframework.EngineCalls;
import com.zf.ServiceLocator;
import com.zf.core.ThreadManager;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Billing: the engine drives GoogleIapManager over the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapManagerTest
{
    /**
     * The prefix that engine() keeps and strips, so
     * "com.zf3.billing.google.GoogleIapManager.onSetupFinished(true)" comes back as CONNECTED.
     */
    private static final String IAP = "com.zf3.billing.google.GoogleIapManager.";
    private static final String CONNECTED = "onSetupFinished(true)";
    private static final String SETUP_FAILED = "onSetupFinished(false)";
    private static final String RESTORED = "onRestorePurchasesSucceeded()";
    private static final String COUNTRY = "onStoreLocaleDetected(US)";
    private static final String PRODUCTS = "onRequestProductsSucceeded()";
    private static GLSurfaceView glView;
    /** Everything the engine got in the last engine(...) call, its log included. */
    private static List<String> engineLog;
    private GoogleIapManager iap;

    @BeforeClass
    public static void loadEngine()
    {
        System.loadLibrary("ctr-tt");
    }

    @Before
    public void start()
    {
        PaidStore.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.instance().setActivity(activity);
        // the game thread; Robolectric's reset ends it after each test
        glView = new GLSurfaceView(activity);
        // setRenderer starts the view's render thread. The renderer draws nothing; the thread is
        // there only to run queued events.
        glView.setRenderer(new GLSurfaceView.Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        ServiceLocator.instance().set(GLSurfaceView.class, glView);
        ThreadManager.init();
        // Recording restarts just before the manager is built, so anything its constructor sends
        // appears in the first engine() result.
        EngineCalls.record();
        iap = new GoogleIapManager();
    }

    @After
    public void stop()
    {
        iap.cleanup();
        ServiceLocator.instance().cleanup();
    }

    /** Lets the main thread run for the given time, waits for the game thread, and gives the billing calls the engine got since last time. */
    private static List<String> engine(long seconds) throws InterruptedException
    {
        // idleFor runs every main-looper message that falls due within the given time, which is
        // how delayed retries fire. With zero seconds, only what is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the events already on the GL thread, so once it runs,
        // those have run too. If it does not run within five seconds, the test fails.
        glView.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> calls = new ArrayList<String>();
        for (String call : EngineCalls.matching(IAP))
        {
            calls.add(call.substring(IAP.length()));
        }
        // The full list, log calls included, is kept for checks such as the unfetched-product
        // warning.
        engineLog = EngineCalls.all();
        EngineCalls.record();
        return calls;
    }

    private static List<String> engine() throws InterruptedException
    {
        return engine(0);
    }

    private void connectWithProducts() throws InterruptedException
    {
        iap.init();
        iap.requestProductsData(new String[] {"coins"}, new String[] {"noads"}, new String[] {"vip"});
        // Products asked for right after init are requested before the connection exists, so they
        // arrive only after a second has passed. Everything recorded up to then is discarded.
        engine(1);
    }

    @Test
    public void engineConnectsListsProductsAndBuysUnpaid() throws Exception
    {
        iap.init();
        assertEquals(Arrays.asList(CONNECTED, RESTORED, COUNTRY), engine());

        iap.requestProductsData(new String[] {"coins"}, new String[] {"noads"}, new String[] {"vip"});
        // The first two lists come back as inapp products and the third as subs, each in the order
        // asked, and PRODUCTS follows the last one.
        assertEquals(Arrays.asList("onProductDetailsReceived(ProductDetails{coins, inapp})",
                "onProductDetailsReceived(ProductDetails{noads, inapp})",
                "onProductDetailsReceived(ProductDetails{vip, subs})", PRODUCTS), engine());

        iap.purchase("noads");
        assertEquals(Arrays.asList("onPurchaseCanceled(noads)"), engine());
    }

    @Test
    public void setupRetriesWithGrowingDelayUntilConnected() throws Exception
    {
        // With two setup failures, the first comes at once and the second within the next second.
        // Nothing comes in the second after that, and the connection arrives by the end of the
        // third. So the wait after the second failure is longer than the first.
        PaidStore.failSetup(2);
        iap.init();
        assertEquals(Arrays.asList(SETUP_FAILED), engine());
        assertEquals(Arrays.asList(SETUP_FAILED), engine(1));
        assertEquals(Arrays.asList(), engine(1));
        PaidStore.failSetup(0);
        assertEquals(Arrays.asList(CONNECTED, RESTORED, COUNTRY), engine(1));
    }

    @Test
    public void productsAskedBeforeTheConnectionAreFetchedOnceItIsAndUnknownOnesAreReported() throws Exception
    {
        iap.init();
        iap.requestProductsData(new String[0], new String[0], new String[] {"vip"});
        // A request made before the connection fails at once with a connection error, ahead of
        // CONNECTED. The same ids are then fetched a second later.
        assertEquals(Arrays.asList("onRequestProductsFailed(Connection to store failed.)", CONNECTED, RESTORED, COUNTRY),
                engine());
        assertEquals(Arrays.asList("onProductDetailsReceived(ProductDetails{vip, subs})", PRODUCTS), engine(1));

        // An id that PaidStore does not know is left out of the results. PRODUCTS is still
        // reported, and the id is only logged as a warning.
        PaidStore.unknown("gems");
        iap.requestProductsData(new String[] {"coins", "gems"}, new String[0], new String[0]);
        assertEquals(Arrays.asList("onProductDetailsReceived(ProductDetails{coins, inapp})", PRODUCTS), engine());
        assertTrue(engineLog.contains("com.zf3.core.ZLog.logWarning(Billing, unfetched: UnfetchedProduct{gems, inapp})"));
    }

    @Test
    public void paidPurchasesAreRefusedByTheSignatureCheckAndUnknownIdsFail() throws Exception
    {
        connectWithProducts();
        iap.purchase("gems");
        assertEquals(Arrays.asList("onPurchaseFailed(gems, gems: not available)"), engine());

        Purchase bought = PaidStore.sell("noads", "token-1");
        iap.purchase("noads");
        // PaidStore sells the item, but the signature check rejects it: the engine gets a failure
        // and the purchase stays owned.
        assertEquals(Arrays.asList("onPurchaseFailed(noads, invalid signature)"), engine());
        assertFalse(bought.h());

        // the resume after the purchase screen is skipped; the next one restores, refused as well
        ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        assertEquals(Arrays.asList(), engine());
        ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        // On the second resume a restore runs, the owned purchase is checked again and refused,
        // and RESTORED follows.
        assertEquals(Arrays.asList("onPurchaseFailed(noads, invalid signature)", RESTORED), engine());
        assertFalse(bought.h());
        assertTrue(PaidStore.owns(bought));
    }

    @Test
    public void engineAcknowledgesAndConsumesOwnedPurchases() throws Exception
    {
        connectWithProducts();
        Purchase noads = PaidStore.own("inapp", "noads", "token-2");
        Purchase coins = PaidStore.own("inapp", "coins", "token-3");

        iap.acknowledge("noads");
        List<String> calls = engine();
        assertEquals("onAcknowledgeSucceeded(noads)", calls.get(0));
        // The acknowledge success comes first. It is followed by the purchase report, carrying its
        // token and a JSON string whose first field is the signature.
        assertTrue(calls.get(1).startsWith("onPurchaseSucceeded(noads, token-2, {\"signature\" : \"c2lnbmF0dXJl\""));
        assertTrue(noads.h());

        iap.consume("coins");
        assertEquals(Arrays.asList("onConsumeSucceeded(coins)"), engine());
        assertFalse(PaidStore.owns(coins));
    }

    @Test
    public void acknowledgeAndConsumeOfUnownedPurchasesFailAndAreRetried() throws Exception
    {
        connectWithProducts();
        iap.acknowledge("noads");
        // A failed acknowledge is reported twice: as an acknowledge failure and as a purchase
        // failure with the same message.
        assertEquals(Arrays.asList("onAcknowledgeFailed(noads, acknowledge: noads: purchase not found)",
                "onPurchaseFailed(noads, acknowledge: noads: purchase not found)"), engine());
        iap.consume("coins");
        assertEquals(Arrays.asList("onConsumeFailed(coins, consume: coins: purchase not found)"), engine());

        PaidStore.own("inapp", "coins", "token-4");
        // Within four seconds each failed call is retried once. The acknowledge fails the same way
        // again, and the consume now finds the owned coins.
        assertEquals(Arrays.asList("onAcknowledgeFailed(noads, acknowledge: noads: purchase not found)",
                "onPurchaseFailed(noads, acknowledge: noads: purchase not found)", "onConsumeSucceeded(coins)"),
                engine(4));
    }

    @Test
    public void destroyEventEndsBillingAndItsRetries() throws Exception
    {
        PaidStore.failSetup(2);
        iap.init();
        assertEquals(Arrays.asList(SETUP_FAILED), engine());
        // After the destroy event, neither the pending setup retry nor a resume reconnects. This
        // holds even with setup allowed to succeed and a minute passing.
        ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        PaidStore.failSetup(0);
        ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        assertEquals(Arrays.asList(), engine(60));
    }
}
