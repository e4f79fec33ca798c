/*
 * Wraps a received native ad and its two cached image file names for native code. Title and
 * call-to-action text fall back to empty strings when the ad or its CTA is missing. show()
 * registers the action layout with the SDK as the container and a second layout as its clickable
 * view. A tap on the action layout notifies native code on the GL thread and then replays the
 * click on the second layout.
 */
package com.ixvotix.admarvel.nativead;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.ixvotix.core.ZAdContext;
import com.zaldelix.zframework.utils.ZLog;

public class AdMarvelNativeAdWrapper implements AdMarvelNativeAd.AdMarvelNativeAdListener {
    private static final String TAG = "AdMarvelNativeAd";
    private final ZAdContext m_context;
    private final String m_iconFileName;
    private final String m_imageFileName;
    private LinearLayout m_actionLayout;
    private LinearLayout m_fakeClickableLayout;
    private AdMarvelNativeAd m_nativeAd;

    AdMarvelNativeAdWrapper(
            final ZAdContext c_context,
            final AdMarvelNativeAd c_ad,
            final String c_iconFileName,
            final String c_imageFileName) {
        m_nativeAd = c_ad;
        m_context = c_context;
        m_iconFileName = c_iconFileName;
        m_imageFileName = c_imageFileName;
        m_actionLayout = new LinearLayout(m_context.getMainActivity());
        m_fakeClickableLayout = new LinearLayout(m_context.getMainActivity());
        // When the context reports debug mode, the action area is tinted about 30% opaque magenta
        // so its bounds show on screen.
        if (m_context.isDebug()) {
            m_actionLayout.setBackgroundColor(Color.argb(0x4C, 0xFF, 0x0, 0xFF));
        }
    }

    public String title() {
        return m_nativeAd != null ? m_nativeAd.getDisplayName() : "";
    }

    public AdMarvelNativeAd getAdMarvelNativeAd() {
        return m_nativeAd;
    }

    public String getIconFileName() {
        return m_iconFileName;
    }

    public String getImageFileName() {
        return m_imageFileName;
    }

    native void nativeOnClick();

    /**
     * The same layout that show() registers as the SDK container and gives the click listener to.
     */
    public View getActionView() {
        return m_actionLayout;
    }

    public String callToAction() {
        return m_nativeAd != null && m_nativeAd.getCta() != null ? m_nativeAd.getCta().getTitle() : "";
    }

    /**
     * Does nothing if the ad is null. Repeated calls register the views again, but the
     * hasOnClickListeners check keeps a single listener.
     */
    public void show() {
        if (m_actionLayout != null && m_nativeAd != null) {
            m_context.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_nativeAd.registerContainerView(m_actionLayout);
                    final View[] views = {m_fakeClickableLayout};
                    m_nativeAd.registerClickableViews(views, "AdMarvelHandleClickEvent");
                    if (!m_actionLayout.hasOnClickListeners()) {
                        m_actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ZLog.d(TAG, "onClickNativeAd");
                                // Native code is notified first. callOnClick then runs whatever
                                // listener is set on the second layout, possibly one attached by
                                // registerClickableViews, and does nothing if there is none.
                                m_context.getGlView().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeOnClick();
                                    }
                                });
                                m_fakeClickableLayout.callOnClick();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Removes only the click listener, on the UI thread after any show posted before; the views
     * registered with the SDK are left as they are.
     */
    public void hide() {
        m_context.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_actionLayout.hasOnClickListeners()) {
                    m_actionLayout.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Only onClickNativeAd acts, and it only logs; request outcomes are handled by the provider.
     */
    @Override
    public void onRequestNativeAd(AdMarvelNativeAd ad) {
        //IGNORE
    }

    @Override
    public void onReceiveNativeAd(AdMarvelNativeAd ad) {
        //IGNORE
    }

    @Override
    public void onFailedToReceiveNativeAd(int errorCode, AdMarvelUtils.AdMArvelErrorReason errorReason, AdMarvelNativeAd ad) {
        //IGNORE
    }

    @Override
    public void onClickNativeAd(AdMarvelNativeAd ad, String clickUrl) {
        ZLog.d(TAG, "onClickNativeAd Wow!! Its works!");
    }
}
