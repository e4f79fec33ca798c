/*
 * Bridges a GLSurfaceView's render callbacks and touch input to native code. Touch events are
 * filed by pointer id into five TouchSequence queues, which drop impossible transitions and merge
 * repeated moves. Each onDrawFrame drains those queues in id order into nativePassTouch, calls
 * nativeDrawFrame with the elapsed milliseconds, and then sleeps to cap the frame rate. The timing
 * fields and touch queues are static, so every instance shares them. nativeViewCreated is issued
 * from the render thread before any touch is delivered.
 */
package com.zaldelix.zframework;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.core.graphics.Insets;
import androidx.core.view.MotionEventCompat;

import com.zaldelix.zframework.ZRenderer.TouchSequence.TouchInfo;
import com.zaldelix.zframework.ZRenderer.TouchSequence.TouchType;

import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class ZRenderer implements GLSurfaceView.Renderer {
    protected static int MAX_FPS = 62;
    /**
     * Integer division, so the default 62 fps gives 16 ms per frame, not 16.13.
     */
    protected static long FRAME_LENGTH = 1000 / MAX_FPS;
    /**
     * When true, onDrawFrame returns early for the first 200 frames and calls nativeViewCreated on
     * the 200th.
     */
    protected static final boolean delayedDebug = false;
    protected static final int delayedFrames = 200;
    protected static final int MAX_TOUCHES = 5;
    
    /**
     * Frame counter in delayed-debug mode; otherwise just a flag that flips from 0 to 1 once
     * nativeViewCreated has been called.
     */
    int delay = 0;
    /**
     * mills is the time the current frame started; drawFrame measures the frame's cost from it,
     * and dt is the gap since the previous start.
     */
    static long dt, oldmills, mills;
    public int width, height;

    /**
     * Queue of one pointer's events for the current frame, guarded by synchronized because
     * onTouchEvent adds events while the render thread drains them.
     */
    static class TouchSequence {
        enum TouchType {
            DOWN,
            MOVE,
            UP,
            CANCEL
        }

        class TouchInfo {
            public float x, y;
            public TouchType type;

            TouchInfo(TouchType _type, float _x, float _y) {
                type = _type;
                x = _x;
                y = _y;
            }

            void setXY(float _x, float _y) {
                x = _x;
                y = _y;
            }
        }

        LinkedList<TouchInfo> currentFrame;
        /**
         * Type of the last event handed out in an earlier frame, so the transition rules still
         * hold when currentFrame is empty; starts as UP so the first accepted event must be DOWN.
         */
        TouchType previousFrame;

        public TouchSequence() {
            previousFrame = TouchType.UP;
            currentFrame = new LinkedList<TouchInfo>();
        }

        /**
         * Accepts DOWN only after UP or CANCEL, and accepts UP, MOVE and CANCEL only after DOWN or
         * MOVE; anything else is dropped silently. For example, DOWN, MOVE(1,1), MOVE(2,2), UP in
         * one frame is stored as DOWN, MOVE(2,2), UP.
         */
        public synchronized void addTouchInfo(TouchType type, float x, float y) {
            TouchType lastEventType = TouchType.DOWN;

            // Merging is only allowed within this frame's list, so a MOVE that arrives after a
            // drain starts a new entry and never changes a TouchInfo already handed out.
            boolean isNotEmpty = true;

            if (currentFrame.isEmpty()) {
                lastEventType = previousFrame;
                isNotEmpty = false;
            } else {
                lastEventType = currentFrame.getLast().type;
            }

            switch (type) {
                case DOWN:
                    if (lastEventType == TouchType.UP ||
                            lastEventType == TouchType.CANCEL) {
                        currentFrame.addLast(new TouchInfo(type, x, y));
                    }
                    break;
                case UP:
                    if (lastEventType == TouchType.DOWN ||
                            lastEventType == TouchType.MOVE) {
                        currentFrame.addLast(new TouchInfo(type, x, y));
                    }
                    break;
                case MOVE:
                    // merge consecutive moves within the same frame
                    if (lastEventType == TouchType.MOVE && isNotEmpty) {
                        currentFrame.getLast().setXY(x, y);
                    } else if (lastEventType == TouchType.DOWN ||
                            lastEventType == TouchType.MOVE) {
                        currentFrame.addLast(new TouchInfo(type, x, y));
                    }
                    break;
                case CANCEL:
                    if (lastEventType == TouchType.DOWN ||
                            lastEventType == TouchType.MOVE) {
                        currentFrame.addLast(new TouchInfo(type, x, y));
                    }
                    break;
            }
        }

        public synchronized void cancel() {
            // The far off-screen coordinates mark a synthetic cancel; it is recorded only if this
            // pointer is currently down or moving.
            addTouchInfo(TouchType.CANCEL, -1e6f, -1e6f);
        }

        /**
         * Precondition: currentFrame must not be empty, or getLast throws; onDrawFrame checks
         * hasTouches first. The clone is shallow, but the entries are not touched again once the
         * list is cleared.
         */
        @SuppressWarnings("unchecked")
		public synchronized List<TouchInfo> getTouchesAndClear() {
            List<TouchInfo> retList = (LinkedList<TouchInfo>) currentFrame
                    .clone();

            // Carries the last type forward so the next frame's transition check continues from
            // here.
            previousFrame = currentFrame.getLast().type;

            currentFrame.clear();

            return retList;
        }

        public synchronized boolean hasTouches() {
            return !currentFrame.isEmpty();
        }
        
        @Override
        public synchronized String toString() { 
        	String str = previousFrame.toString() + ":";
        	for( TouchInfo ti : currentFrame ) {
        		str += ti.type.toString() + "->";
        	}
        	return str; 
        }
    }

    /**
     * One sequence per pointer id 0..4, created once in the static block and shared by all
     * renderer instances.
     */
    protected static TouchSequence [] touchsequences;

    static {
        touchsequences = new TouchSequence[MAX_TOUCHES];

        for (int i = 0; i < MAX_TOUCHES; ++i) {
            touchsequences[i] = new TouchSequence();
        }
    }
    
    /**
     * Ends every active pointer with a CANCEL. Idle pointers are left unchanged because a CANCEL
     * after UP is rejected.
     */
    public void clearTouchQueue() {
        for (int i = 0; i < MAX_TOUCHES; ++i) {
            touchsequences[i].cancel();
        }
    }

    public ZJNIManager jniManager;

    /**
     * The display cutout and system bar insets, set from the activity's insets listener; the
     * engine reads them to keep its controls out of those edges.
     */
    public Insets safeAreaInsets;

    public void setSafeAreaInsets(Insets insets) {
        safeAreaInsets = insets;
    }

    public ZRenderer() {
    }

    private native void nativeViewCreated(ZJNIManager jniManager);

    private native void nativeSurfaceCreated();

    private native void nativeSurfaceChanged(long width, long height);

    private native void nativeDrawFrame(long ms);

    private native void nativePassTouch(float x, float y, int touchID, int type);
    
    public native void nativeSaveState(Bundle savedInstanceState);
    public native void nativeRestoreState(Bundle savedInstanceState);
    
    public native void nativeOnPause();
    public native void nativeOnResume();
    public native void nativeOnDestroy();
    public native boolean nativeBackPressed();
    public native boolean nativeMenuPressed();
    
    public native void nativeEmulateResolution(int w, int h);
    public native void nativeResetEmulatedResolution();
    public native void nativeProfile(boolean restart);
    public native void nativeOpenShop(boolean is_error);
    
    /**
     * Also changes the shared static cap for every instance; an fps of 0 throws
     * ArithmeticException from the division.
     */
    public void setFps(int fps) {
        MAX_FPS = fps;
        FRAME_LENGTH = 1000 / MAX_FPS;
    }

    @Override
    public void onDrawFrame(GL10 arg0) {   	
    	oldmills = mills;
        mills = System.currentTimeMillis();
        // On the very first frame there is no previous time, so dt comes out 0 rather than the
        // whole epoch time.
        if (oldmills == 0)
            oldmills = mills;
        dt = mills - oldmills;

        if (delayedDebug) {
            ++delay;
            if (delay == delayedFrames) {
                nativeViewCreated(jniManager);
            }
            if (delay <= delayedFrames) return;
        } else {
            if (delay == 0) {
                nativeViewCreated(jniManager);
                delay = 1;
            }
        }

        // Only pointers with queued events are drained, in id order, so native code sees each
        // pointer's events in arrival order.
        for (int touchID = 0; touchID < MAX_TOUCHES; ++touchID) {
            if (touchsequences[touchID].hasTouches()) {
                List<TouchInfo> seq = touchsequences[touchID]
                        .getTouchesAndClear();
                for (TouchInfo info : seq) {
                    // The type goes across as its ordinal: DOWN 0, MOVE 1, UP 2, CANCEL 3;
                    // reordering the enum changes what native code receives.
                    nativePassTouch(info.x, info.y, touchID, info.type.ordinal());
                }
            }
        }

        drawFrame(dt);
    }

    private void drawFrame(long passedTime) {
        nativeDrawFrame(passedTime);

        // force fps
        long spentTime = System.currentTimeMillis() - mills;

        // Sleeps for the rest of the frame budget measured from the frame's start; with a 16 ms
        // budget and 10 ms spent, it sleeps 6 ms. An interrupt just shortens the wait.
        if (spentTime < FRAME_LENGTH) {
            try {
                Thread.sleep(FRAME_LENGTH - spentTime);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 arg0, int width, int height) {
        this.width = width;
        this.height = height;

        nativeSurfaceChanged(this.width, this.height);
    }

    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        nativeSurfaceCreated();
    }

    /**
     * Pointer ids of 5 or more are ignored, so a sixth finger produces no events.
     */
    protected void addEventToTouchSequences(int indx, MotionEvent event,
            TouchType type) {
        int id = MotionEventCompat.getPointerId(event, indx);
        if (id < MAX_TOUCHES) {
            touchsequences[id].addTouchInfo(type,
                    MotionEventCompat.getX(event, indx),
                    MotionEventCompat.getY(event, indx));
        }
    }

	/**
	 * ACTION_DOWN and ACTION_UP always concern pointer index 0. The POINTER_ variants use the
	 * action index. MOVE and CANCEL report every pointer in the event. Always returns true so the
	 * event counts as consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        int touchIndex = 0;
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // first touch
            	addEventToTouchSequences(touchIndex, event, TouchType.DOWN);
                break;

            case MotionEvent.ACTION_UP:
                addEventToTouchSequences(touchIndex, event, TouchType.UP);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // other touches
                touchIndex = MotionEventCompat.getActionIndex(event);
                addEventToTouchSequences(touchIndex, event, TouchType.DOWN);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                touchIndex = MotionEventCompat.getActionIndex(event);
                addEventToTouchSequences(touchIndex, event, TouchType.UP);
                break;

            case MotionEvent.ACTION_MOVE:
                for ( int i = 0; i < MotionEventCompat.getPointerCount(event); ++i ) {
                	 addEventToTouchSequences(i, event, TouchType.MOVE);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                for ( int i = 0; i < MotionEventCompat.getPointerCount(event); ++i)
                    addEventToTouchSequences(i, event, TouchType.CANCEL);
                break;
        }

        return true;
    }
}
