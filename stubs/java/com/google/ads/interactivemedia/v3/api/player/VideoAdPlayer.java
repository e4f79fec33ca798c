package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK (v3): the player the app hands IMA to play the ad media on. */
public interface VideoAdPlayer {
    void loadAd(String mediaUrl);
    void playAd();
    void stopAd();
    void pauseAd();
    void resumeAd();
    void addCallback(VideoAdPlayerCallback callback);
    void removeCallback(VideoAdPlayerCallback callback);
    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();
        void onVolumeChanged(int percentage);
        void onPause();
        void onResume();
        void onEnded();
        void onError();
    }
}
