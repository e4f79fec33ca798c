/*
 * Launches ZActivities.VIDEO_ACTIVITY from any thread, passing the movie path and mute flag as
 * extras. It uses request code PLAY_VIDEO_REQUEST so the launching activity's result handling can
 * recognize it.
 */
package com.zaldelix.zframework;

import android.app.Activity;
import android.content.Intent;

public class ZVideoPlayer
{
    public static final int PLAY_VIDEO_REQUEST = 0;
    private Activity context;

    public ZVideoPlayer (Activity context)
    {
        this.context = context;
    }

    public void playVideo(String moviePath, boolean mute)
    {
        // The launch is posted to the UI thread, so playVideo does not wait for the activity to
        // start.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent videoIntent = new Intent();
                videoIntent.setClass(context, ZActivities.VIDEO_ACTIVITY);
                videoIntent.putExtra("moviePath", moviePath);
                videoIntent.putExtra("mute", mute);
                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivityForResult(videoIntent, PLAY_VIDEO_REQUEST);
            }
        });
        try {
            // The calling thread then sleeps for 200 ms; an interruption only shortens the wait.
            Thread.sleep(200);
        }
        catch (Exception ex)
        {

        }
    }
}
