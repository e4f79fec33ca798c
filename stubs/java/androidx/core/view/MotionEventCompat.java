package androidx.core.view;

import android.view.MotionEvent;

/**
 * Stand-in for androidx.core's MotionEventCompat (Google's Maven repository is not reachable from
 * this build): each call hands on to the platform MotionEvent method it wraps.
 */
public final class MotionEventCompat
{
    private MotionEventCompat() {}

    public static int getActionMasked(MotionEvent event) { return event.getActionMasked(); }

    public static int getActionIndex(MotionEvent event) { return event.getActionIndex(); }

    public static int getPointerId(MotionEvent event, int pointerIndex) { return event.getPointerId(pointerIndex); }

    public static int getPointerCount(MotionEvent event) { return event.getPointerCount(); }

    public static float getX(MotionEvent event, int pointerIndex) { return event.getX(pointerIndex); }

    public static float getY(MotionEvent event, int pointerIndex) { return event.getY(pointerIndex); }
}
