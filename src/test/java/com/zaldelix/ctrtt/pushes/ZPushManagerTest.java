/*
 * Tests the OneSignal push manager: the factory returns ZPushManagerOneSignal for the started
 * game, and tags and the notification switch reach the OneSignal test double's static fields. Each
 * push is opened from a plain thread with no Looper, as the service delivers it. The test checks
 * that it reaches the engine as onNotificationReceived with its JSON data, null data arriving as
 * {}. A push opened before its view has a renderer is checked to reach the engine once the main
 * looper has run.
 */
package com.zaldelix.ctrtt.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.onesignal.OneSignal;
import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Remote pushes: the OneSignal manager is set up, tagged, and hands an opened push to the engine. */
@RunWith(RobolectricTestRunner.class)
public class ZPushManagerTest
{
    /**
     * The engine call for a received push, without its package.
     */
    private static final String RECEIVED = "ZPushManagerOneSignal.onNotificationReceived";

    /** Opens a push from a plain thread (no Looper), as the service delivers it; gives what it threw. */
    private static Throwable open(final JSONObject data) throws InterruptedException
    {
        // Anything thrown on the service thread is kept here, since it would otherwise not reach
        // the test thread.
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread service = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    OneSignal.opened("Your energy is full", data, false);
                }
                catch (Throwable e)
                {
                    thrown.set(e);
                }
            }
        });
        service.start();
        // join() makes the stored throwable visible before it is read.
        service.join();
        return thrown.get();
    }

    private static List<String> engineCalls() throws InterruptedException
    {
        // Delivery can come later, so this polls up to 100 times at 20 ms, about two seconds; it
        // returns whatever matched, even an empty list.
        for (int i = 0; i < 100 && EngineCalls.matching(RECEIVED).isEmpty(); ++i)
        {
            Thread.sleep(20);
        }
        return EngineCalls.matching(RECEIVED);
    }

    @Test
    public void anOpenedPushReachesTheEngineWithItsData() throws Exception
    {
        CTRTTActivity activity = GameStart.start();
        ZPushManagerInterface manager = ZPushManagerFactory.createManager(activity, activity.view);
        assertTrue(manager instanceof ZPushManagerOneSignal);

        manager.initialize(activity);
        manager.setTagValue("level", "12");
        // setTags takes a JSON object, and each of its keys becomes a tag.
        manager.setTags("{\"zone\":\"egypt\",\"stars\":\"3\"}");
        manager.enableNotifications(false);
        assertEquals("12", OneSignal.tags.get("level"));
        assertEquals("egypt", OneSignal.tags.get("zone"));
        assertEquals("3", OneSignal.tags.get("stars"));
        assertFalse(OneSignal.notificationsEnabled);

        // Clears the record so only this push's call is counted.
        EngineCalls.record();
        assertNull(open(new JSONObject().put("gift", 5)));
        assertEquals("com.zaldelix.ctrtt.pushes." + RECEIVED + "({\"gift\":5}, false)", engineCalls().get(0));

        EngineCalls.record();
        // Opening with null data must not throw, and the engine gets an empty object.
        assertNull(open(null));
        assertEquals("com.zaldelix.ctrtt.pushes." + RECEIVED + "({}, false)", engineCalls().get(0));
    }

    @Test
    public void aPushOpenedBeforeTheViewRendersIsRetriedOnTheMainThread() throws Exception
    {
        CTRTTActivity activity = GameStart.start();
        // A bare GLSurfaceView with no renderer yet stands for a view that has not started
        // rendering.
        GLSurfaceView view = new GLSurfaceView(activity);
        ZPushManagerFactory.createManager(activity, view).initialize(activity);

        // The push is accepted without throwing even though the view cannot take it yet.
        assertNull(open(new JSONObject().put("gift", 1)));
        view.setRenderer(new GLSurfaceView.Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            public void onDrawFrame(GL10 gl) {}
        });
        // Giving the main looper 100 ms lets the retried delivery run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly one call: the retry does not deliver the push twice.
        assertEquals(1, engineCalls().size());
    }
}
