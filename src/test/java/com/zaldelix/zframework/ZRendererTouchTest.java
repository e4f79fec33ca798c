/*
 * Tests the renderer's touch path without a view: onTouchEvent queues events per pointer, and
 * onDrawFrame passes them to the engine as nativePassTouch calls. The recorded arguments are x, y,
 * pointer id and a phase. In these tests DOWN shows as 0, MOVE as 1, UP as 2 and CANCEL as 3.
 * Consecutive moves within one frame collapse into the last one. Transitions that do not fit a
 * down-to-up cycle never reach the engine.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldelix.ctrtt.CTRTTRenderer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Touch input: touches are queued per pointer on the UI thread and passed to the engine each frame. */
@RunWith(RobolectricTestRunner.class)
public class ZRendererTouchTest
{
    /**
     * Prefix of the touch-passing engine call; matching on it drops the frame's other engine
     * calls.
     */
    private static final String PASS = "com.zaldelix.zframework.ZRenderer.nativePassTouch";

    /**
     * No ZView is constructed in these tests, so this explicit load is the only thing that
     * triggers that class initialisation.
     */
    @BeforeClass
    public static void loadEngine() throws ClassNotFoundException
    {
        // ZView's class initialisation loads libctr-tt, as in the program
        Class.forName(ZView.class.getName());
    }

    private static MotionEvent event(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event, so its pointer id is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Two pointers: id 0 at (100, 50) and id secondId at (200, 100). The action's pointer index
     * bits say which pointer the action is about.
     */
    private static MotionEvent twoPointers(int action, int secondId)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; ++i)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i == 0 ? 0 : secondId;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 * (i + 1);
            coords[i].y = 50 * (i + 1);
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Draws one frame and gives the touches it passed to the engine. */
    private static List<String> frame(ZRenderer renderer)
    {
        // Recording restarts before the draw, so only this frame's touches are returned.
        EngineCalls.record();
        renderer.onDrawFrame(null);
        return EngineCalls.matching(PASS);
    }

    @Test
    public void touchesReachTheEngineOnTheNextFrameWithMovesMerged()
    {
        ZRenderer renderer = new CTRTTRenderer();
        EngineCalls.record();
        renderer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 11, 21));
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 12, 22));
        renderer.onDrawFrame(null);

        List<String> calls = EngineCalls.all();
        // The first frame announces the view to the engine, passing the renderer's jniManager,
        // before anything else.
        assertEquals("com.zaldelix.zframework.ZRenderer.nativeViewCreated(" + renderer.jniManager + ")", calls.get(0));
        // The two moves within one frame merge into the last one: (11, 21) is dropped and only
        // (12, 22) is passed after the DOWN.
        assertEquals(Arrays.asList(PASS + "(10, 20, 0, 0)", PASS + "(12, 22, 0, 1)"), EngineCalls.matching(PASS));
        assertEquals(1, EngineCalls.matching("nativeDrawFrame").size());

        // a move in the next frame is not merged into the passed one; UP ends the press
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 13, 23));
        renderer.onTouchEvent(event(MotionEvent.ACTION_UP, 13, 23));
        // A move and an UP in the same frame are both passed, because only consecutive moves
        // merge.
        assertEquals(Arrays.asList(PASS + "(13, 23, 0, 1)", PASS + "(13, 23, 0, 2)"), frame(renderer));
        // The view-created call is made only on the first frame.
        assertEquals(0, EngineCalls.matching("nativeViewCreated").size());
    }

    @Test
    public void transitionsOutsideAPressCycleAreDropped()
    {
        ZRenderer renderer = new CTRTTRenderer();
        // With no press in progress, UP, MOVE and CANCEL are all dropped.
        renderer.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        renderer.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 2));
        renderer.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 3, 3));
        assertEquals(Arrays.<String>asList(), frame(renderer));

        renderer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 4, 4));
        // A second DOWN during a press is dropped. The CANCEL ends the press, so the UP after it
        // is dropped as well.
        renderer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
        renderer.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 6, 6));
        renderer.onTouchEvent(event(MotionEvent.ACTION_UP, 7, 7));
        assertEquals(Arrays.asList(PASS + "(4, 4, 0, 0)", PASS + "(6, 6, 0, 3)"), frame(renderer));
    }

    @Test
    public void eachPointerHasItsOwnQueueAndIdsFromFiveAreIgnored()
    {
        ZRenderer renderer = new CTRTTRenderer();
        renderer.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 50));
        // Pointer index 1 goes down with id 3 at (200, 100).
        renderer.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3));
        // Id 5 is outside the tracked range, so its down makes no call.
        renderer.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5));
        // CANCEL without a pointer index cancels every pressed pointer at its own coordinates.
        // Pointer 0's queue is passed before pointer 3's.
        renderer.onTouchEvent(twoPointers(MotionEvent.ACTION_CANCEL, 3));
        assertEquals(Arrays.asList(PASS + "(100, 50, 0, 0)", PASS + "(100, 50, 0, 3)",
                PASS + "(200, 100, 3, 0)", PASS + "(200, 100, 3, 3)"), frame(renderer));
    }
}
