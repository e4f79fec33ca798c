package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Stand-in for the IMA SDK (v3): where the ad shows (a view) and what plays it (the app's player). */
public class AdDisplayContainer {
    ViewGroup m_adContainer;
    VideoAdPlayer m_player;

    AdDisplayContainer() {}

    public void setAdContainer(ViewGroup adContainer) { m_adContainer = adContainer; }
    public void setPlayer(VideoAdPlayer player) { m_player = player; }
}
