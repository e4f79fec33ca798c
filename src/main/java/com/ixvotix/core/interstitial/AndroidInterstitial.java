/*
 * Base class for interstitials that forwards show, press, close and error events to abstract
 * notify* hooks. Each event is queued with GLSurfaceView.queueEvent, so the hooks run on that
 * view's render thread rather than on the thread that reported the event.
 */
package com.ixvotix.core.interstitial;

import android.opengl.GLSurfaceView;

public abstract class AndroidInterstitial {

    /**
     * The view whose render thread runs every queued hook; the constructor stores it without a
     * null check.
     */
    private final GLSurfaceView m_glView;

    public AndroidInterstitial(final GLSurfaceView glView) {
        m_glView = glView;
    }

    protected abstract void notifyInterstitialError();

    protected abstract void notifyInterstitialWasClosed(final boolean withExtReward);

    protected abstract void notifyInterstitialWasPressed();

    protected abstract void notifyInterstitialWillBeShown();

    /**
     * Forwards interstitial events to the GL thread.
     */
    protected void onInterstitialClosed(final boolean withExtReward) {
        m_glView.queueEvent(new Runnable() {public void run() {
            notifyInterstitialWasClosed(withExtReward);
        }});
    }

    protected void onInterstitialPressed() {
        m_glView.queueEvent(new Runnable() {public void run() {
            notifyInterstitialWasPressed();
        }});
    }

    /**
     * A show failure is reported through notifyInterstitialError, which has no message or code
     * argument.
     */
    protected void onInterstitialShowError() {
        m_glView.queueEvent(new Runnable() {public void run() {
            notifyInterstitialError();
        }});
    }

    protected void onInterstitialWillShow() {
        m_glView.queueEvent(new Runnable() {public void run() {
            notifyInterstitialWillBeShown();
        }});
    }
}
