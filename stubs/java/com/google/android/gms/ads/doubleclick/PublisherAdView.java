package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAdServer;

/**
 * Stand-in for Google Mobile Ads (pre-v20 API): a banner view. loadAd answers on the main thread:
 * loaded if StandInAdServer has an entry for the unit, else no fill (3). A tap opens the ad and
 * leaves the application, as a banner click does.
 */
public class PublisherAdView extends FrameLayout {
    private AdSize m_adSize;
    private String m_adUnitId;
    private volatile AdListener m_listener;

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                AdListener l = m_listener;
                if (l != null) {
                    l.onAdOpened();
                    l.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSizes(AdSize... adSizes) { m_adSize = adSizes[0]; }
    public AdSize getAdSize() { return m_adSize; }
    public void setAdUnitId(String adUnitId) { m_adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { m_listener = listener; }
    public void pause() {}
    public void resume() {}
    public void destroy() {}

    public void loadAd(PublisherAdRequest request) {
        final boolean filled = StandInAdServer.units.containsKey(String.valueOf(m_adUnitId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AdListener l = m_listener;
                if (l != null) {
                    if (filled) l.onAdLoaded(); else l.onAdFailedToLoad(3);
                }
            }
        });
    }
}
