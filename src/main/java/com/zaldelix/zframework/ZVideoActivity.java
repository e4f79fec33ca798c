/*
 * Full-screen activity that plays a video bundled as a raw resource, named by the moviePath extra.
 * It finishes when playback completes, on any touch, or on the back key. The mute extra makes
 * onPrepared set the player's volume to zero, and playback pauses and restarts with the activity
 * lifecycle.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.zaldelix.timetravel.free.google.R;
import com.zaldelix.zbuild.ZR;

public class ZVideoActivity extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener
{

	private VideoView videoView;
	private boolean mute;

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before content is set, so both window
		// settings come before setContentView.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean debug = ZR.DEBUG;

		View root = View.inflate(this, R.layout.video_view, null);
		videoView = (VideoView) root.findViewById(R.id.video_player);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);
		videoView.requestFocus();
		setContentView(root);

		mute = getIntent().getBooleanExtra("mute", false);
		
		// retrieve path
		String moviePath = getIntent().getStringExtra("moviePath");

		// cut extension
		moviePath = moviePath.substring(0, moviePath.lastIndexOf('.'));

		// build resource uri
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/raw/" + moviePath);
		videoView.setVideoURI(video);
		// begin playing
		videoView.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
		    return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() 
	{
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		// Volume is set here because the MediaPlayer is only reachable once the VideoView has
		// prepared it.
		if (mute)
		{
			mp.setVolume(0.0f, 0.0f);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// start runs on every resume, including right after onCreate, which restarts playback that
		// onPause paused.
		videoView.start();
	}
	
	@Override
	public boolean onSearchRequested()
	{
	    // Returning false keeps the search UI from opening over the video.
	    return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch event, including the first down, ends the activity.
		finish();
		return true;
	}
	
	public static native void nativePlaybackFinished();
}
