/*
 * Checks that an element given a position and size places its view, inside a holder, in the game's
 * main layout; that it moves the holder when the position changes; and that it takes the view out
 * again on hide. AdStart.start builds the game and its layout, and AdStart.end in the teardown
 * removes them. idle runs the work queued on the main thread so that each assertion sees the
 * finished UI change.
 */
package com.ixvotix.core;

import static com.ixvotix.core.AdStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JavaViewElement, created by the engine: places a view in the main layout at a position and size. */
@RunWith(RobolectricTestRunner.class)
public class JavaViewElementTest
{
    @After
    public void end()
    {
        // Ends the game after every test, so the next test starts without a leftover layout or
        // services.
        AdStart.end();
    }

    @Test
    public void elementPlacesItsViewInTheMainLayoutAndTakesItOut()
    {
        AdStart.start();
        JavaViewElement element = new JavaViewElement();
        element.setPos(10, 20);
        element.setSize(100, 50);
        View view = new View(AdStart.game);
        element.setView(view);
        element.show();
        // A second show must not add a second holder: the count of 2 below is ZView plus exactly
        // one holder.
        element.show();
        // Placing and moving the view happen on the UI thread, so nothing is in the layout until
        // the queued work has run.
        idle();
        // beside ZView in the game's main layout
        RelativeLayout layout = AdStart.layout();
        assertEquals(2, layout.getChildCount());
        ViewGroup holder = (ViewGroup) layout.getChildAt(1);
        assertSame(view, holder.getChildAt(0));

        // Only the position changes, so the margins become 30 and 40 while the width and height
        // keep 100 and 50.
        element.setPos(30, 40);
        idle();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getLayoutParams();
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(100, params.width);
        assertEquals(50, params.height);

        element.hide();
        idle();
        // Hide both detaches the holder from the layout and empties the holder, leaving ZView as
        // the only child.
        assertEquals(1, layout.getChildCount());
        assertEquals(0, holder.getChildCount());
    }
}
