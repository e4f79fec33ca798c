/*
 * Implements the IMA VideoAdPlayer on a VideoView inside a full-size RelativeLayout, and
 * GoogleImaAdActivity shows that container as its content. IMA drives playback through loadAd,
 * playAd, stopAd, pauseAd and resumeAd, and polls getAdProgress. Events go back to the registered
 * callbacks: completion and stopAd fire onEnded, and media errors fire onError. Pausing stores the
 * position so that resuming can seek back to it.
 */
package com.ixvotix.ima.interstitial;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.ixvotix.core.ZAdContext;
import com.zf3.core.ZLog;
import com.zf.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class GoogleImaAdPlayer implements VideoAdPlayer {
	private final static String TAG = "GoogleImaAdPlayer";
	
	private final ZAdContext m_context;
	
	/**
	 * Callbacks are added and removed by the activity; they are fired on completion, on stop and on
	 * error.
	 */
	private final List<VideoAdPlayerCallback> m_listeners = new ArrayList<VideoAdPlayerCallback>();
	private final RelativeLayout m_containerView;
	private final VideoView m_player;
	
	private int m_savedPlayerPosition = 0;	// saves the player video position on pause so resume can seek back to it.
	
	
	public GoogleImaAdPlayer(ZAdContext context) {
		m_context = context;
		
		final Activity activity = ServiceLocator.getInstance().getActivity();		
		m_player = new VideoView(activity);
		m_player.setLayoutParams(playerViewLayoutParams());
		
		m_containerView = new RelativeLayout(activity);
		m_containerView.setLayoutParams(adViewLayoutParams());
		m_containerView.addView(m_player);
		
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// The media player is reset and reattached to the view's surface holder before the
				// callbacks run.
				player.reset();
				player.setDisplay(m_player.getHolder());
				
				// The container is detached from its parent because a view can have only one
				// parent; a later addView or setContentView would otherwise fail.
				if (m_containerView != null && m_containerView.getParent() != null && m_containerView.getParent() instanceof ViewGroup) {
					((ViewGroup)m_containerView.getParent()).removeView(m_containerView);
				}
				
				// The activity's callback finishes the activity here, and its onDestroy later
				// removes that callback.
				for (VideoAdPlayerCallback callback : m_listeners) callback.onEnded();
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				for (VideoAdPlayerCallback callback : m_listeners) callback.onError();
				// Returning true marks the error as handled. VideoView then does not show its own
				// error dialog and does not call the completion listener.
				return true;
			}
		});
	}
	
	/**
	 * This method and playerViewLayoutParams build the same params: fill the parent and centre in
	 * it.
	 */
	protected RelativeLayout.LayoutParams adViewLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	protected RelativeLayout.LayoutParams playerViewLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	public ViewGroup getAdView() {
		return m_containerView;
	}
	
	
	@Override
	public void loadAd(String contentUrl) {
		ZLog.info(TAG, "Loading ad (url: '" + contentUrl + "')...");
		m_player.setVideoPath(contentUrl);
	}

	@Override
	public void playAd() {
		m_player.start();
	}

	@Override
	public void stopAd() {
		m_player.stopPlayback();
		// An ad stopped early, for example on a skip, has ended too, so the activity finishes.
		for (VideoAdPlayerCallback callback : m_listeners) callback.onEnded();
	}

	@Override
	public void pauseAd() {
		// For example, pausing at 12000 ms stores 12000, and resumeAd seeks there before starting
		// again.
		m_savedPlayerPosition = m_player.getCurrentPosition();
		m_player.pause();
	}

	@Override
	public void resumeAd() {
		m_player.seekTo(m_savedPlayerPosition);
		m_player.start();
	}

	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
		m_listeners.add(callback);
	}

	@Override
	public void removeCallback(VideoAdPlayerCallback callback) {
		m_listeners.remove(callback);
	}

	@Override
	public VideoProgressUpdate getAdProgress() {
		// Before the video is prepared the duration is not positive, so IMA is told the time is
		// not ready. Otherwise it gets the position and duration in milliseconds, for example 5000
		// of 15000.
		return (m_player.getDuration() <= 0) ? VideoProgressUpdate.VIDEO_TIME_NOT_READY : 
											   new VideoProgressUpdate(m_player.getCurrentPosition(), m_player.getDuration());
	}
}
