package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IMA SDK (v3): one ad. init answers LOADED on the main thread; start plays the
 * media on the app's player (CONTENT_PAUSE_REQUESTED first); the player's end gives COMPLETED and
 * CONTENT_RESUME_REQUESTED, its error an error event; a tap on the ad container gives CLICKED.
 */
public class AdsManager {
    private final AdDisplayContainer m_container;
    private final String m_mediaUrl;
    private final List<AdErrorEvent.AdErrorListener> m_errorListeners = new CopyOnWriteArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> m_eventListeners = new CopyOnWriteArrayList<AdEvent.AdEventListener>();

    private final VideoAdPlayer.VideoAdPlayerCallback m_playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        public void onPlay() {}
        public void onVolumeChanged(int percentage) {}
        public void onPause() {}
        public void onResume() {}
        public void onEnded() {
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        }
        public void onError() {
            AdErrorEvent error = new AdErrorEvent("Video player error.");
            for (AdErrorEvent.AdErrorListener listener : m_errorListeners) listener.onAdError(error);
        }
    };

    AdsManager(AdDisplayContainer container, String mediaUrl) {
        m_container = container;
        m_mediaUrl = mediaUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { m_errorListeners.add(listener); }
    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) { m_errorListeners.remove(listener); }
    public void addAdEventListener(AdEvent.AdEventListener listener) { m_eventListeners.add(listener); }
    public void removeAdEventListener(AdEvent.AdEventListener listener) { m_eventListeners.remove(listener); }

    /**
     * IMA's init loads the ad first; this stub only posts LOADED.
     */
    public void init() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                fire(AdEvent.AdEventType.LOADED);
            }
        });
    }

    public void start() {
        m_container.m_adContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fire(AdEvent.AdEventType.CLICKED);
            }
        });
        m_container.m_player.addCallback(m_playerCallback);
        m_container.m_player.loadAd(m_mediaUrl);
        // No STARTED event follows here, unlike IMA, which fires it once playback begins.
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        m_container.m_player.playAd();
    }

    /**
     * IMA's destroy also releases the ad's resources; this stub only drops its listeners.
     */
    public void destroy() {
        m_errorListeners.clear();
        m_eventListeners.clear();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : m_eventListeners) listener.onAdEvent(event);
    }
}
