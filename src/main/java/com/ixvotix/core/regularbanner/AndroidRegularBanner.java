/*
 * Base class for banner ads: subclasses pass their ad View to showBanner and hideBanner, which
 * post the layout change to the UI thread. The volatile m_adIsShown flag is flipped on the calling
 * thread before the work is posted. As a result, a second show before a hide, or a second hide
 * before a show, does nothing. The layout and the IThreadManager are looked up in ServiceLocator
 * at each use, and a missing one is logged and the action skipped. Clicks reach native code on the
 * game thread through onClick.
 */
package com.ixvotix.core.regularbanner;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;

/**
 * Parent class for banners.
 */
public abstract class AndroidRegularBanner {

    /** Is ad shown at current time? Protects from several parallel calls. */
    private volatile boolean m_adIsShown = false;

    protected final ZAdContext m_context;

    public AndroidRegularBanner(final ZAdContext context) {
        m_context = context;
    }

    protected abstract void nativeOnClick();

    /**
     * Called from showBanner on the UI thread; the RelativeLayout comes from ServiceLocator.
     */
    protected void addView(final View adView) {
        final RelativeLayout layout = ServiceLocator.getInstance().getService(RelativeLayout.class);
        if (layout != null) {
            layout.addView(adView);
        } else {
            ZLog.warning("Ads", "Layout is not set.");
        }
    }

    /**
     * Only clears the flag; it does not remove any view, so the next showBanner posts an add
     * again.
     */
    protected void destroyBanner() {
        m_adIsShown = false;
    }

    /**
     * Banner sized to its content, pinned to the bottom edge and centred horizontally in the
     * parent layout.
     */
    protected RelativeLayout.LayoutParams getLayoutParams() {
        final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.alignWithParent = true;

        return adParams;
    }

    protected Activity getMainActivity() {
        return ServiceLocator.getInstance().getActivity();
    }

    protected void hideBanner(final View adView) {
        if (m_adIsShown) {
            m_adIsShown = false;

            // When no IThreadManager is registered, the removal is dropped but the flag stays
            // false, and a later show will add the view again.
            runOnUiThread(new Runnable() {public void run() {
                if (adView != null) {
                    removeView(adView);
                }
            }});
        }
    }

    protected void onClick() {
        runOnGameThread(new Runnable() { public void run() {
            nativeOnClick();
        }});
    }

    protected void removeView(final View adView) {
        final RelativeLayout layout = ServiceLocator.getInstance().getService(RelativeLayout.class);
        if (layout != null) {
            layout.removeView(adView);
        } else {
            ZLog.warning("Ads", "Layout is not set.");
        }
    }

    protected void runOnGameThread(final Runnable runnable) {
        final IThreadManager threadManager =
                ServiceLocator.getInstance().getService(IThreadManager.class);

        if (threadManager != null) {
            threadManager.runOnGLThread(runnable);
        } else {
            ZLog.warning("Ads", "Thread manager is not set.");
        }
    }

    protected void runOnUiThread(final Runnable runnable) {
        final IThreadManager threadManager =
                ServiceLocator.getInstance().getService(IThreadManager.class);

        if (threadManager != null) {
            threadManager.runOnUIThread(runnable);
        } else {
            ZLog.warning("Ads", "Thread manager is not set.");
        }
    }

    protected void showBanner(final View adView, final Runnable runBeforeShow) {
        // The flag is set before the UI work is posted, so a repeated call made before the
        // Runnable runs is ignored.
        if (!m_adIsShown) {
            m_adIsShown = true;
            runOnUiThread(new Runnable() {public void run() {

                // With a null view nothing is added, yet the flag stays true, so later shows are
                // blocked until hideBanner or destroyBanner clears it.
                if (adView != null) {

                    addView(adView);

                    // Runs on the UI thread right after the view is added, and only when the view
                    // was non-null.
                    if (runBeforeShow != null) {
                        runBeforeShow.run();
                    }
                }
            }});
        }
    }

    protected void showBanner(final View adView) {
        showBanner(adView, null);
    }
}
