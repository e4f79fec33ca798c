package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA SDK (v3): a player's position and duration, in milliseconds. */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long m_currentTime;
    private final long m_duration;

    public VideoProgressUpdate(long currentTime, long duration) {
        m_currentTime = currentTime;
        m_duration = duration;
    }
}
