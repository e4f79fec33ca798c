/*
 * Tests drive video playback the way the engine does: they take the ZVideoPlayer out of the game
 * view's JNI manager, ask it to play a file, and catch the activity it starts for a result. That
 * intent then builds a ZVideoActivity under Robolectric, whose VideoView shadow exposes the chosen
 * URI and the player listeners. The first test checks the raw-resource URI, that completion
 * finishes the screen, and that the engine's playback-finished hook runs once the result reaches
 * the game. The second checks mute through the prepared listener, and that a touch or the back key
 * ends the screen.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zaldelix.timetravel.free.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The video screen: the engine's playVideo shows res/raw on ZVideoActivity, whose end reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class ZVideoActivityTest
{
    /**
     * Reads ZView's jniManager field by reflection, starts playback through the player registered
     * under VideoPlayerJNIKey, and returns the next activity the game started for a result, or
     * null if there was none.
     */
    private static ShadowActivity.IntentForResult play(CTRTTActivity game, String path, boolean mute) throws Exception
    {
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        ((ZVideoPlayer) ((ZJNIManager) field.get(game.view)).get(ZView.VideoPlayerJNIKey)).playVideo(path, mute);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private static ShadowVideoView video(Activity screen)
    {
        // The view is looked up by id in the screen's layout, so the screen must already be set
        // up.
        return shadowOf((VideoView) screen.findViewById(R.id.video_player));
    }

    @Test
    public void theVideoPlaysFromRawAndItsEndReachesTheEngine() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ShadowActivity.IntentForResult started = play(game, "intro_1200_1600.mp4", false);
        // The player starts the screen with request code 0 and names ZVideoActivity explicitly.
        assertEquals(0, started.requestCode);
        assertEquals(ZVideoActivity.class.getName(), started.intent.getComponent().getClassName());

        ZVideoActivity screen = Robolectric.buildActivity(ZVideoActivity.class, started.intent).setup().get();
        ShadowVideoView video = video(screen);
        String uri = video.getVideoURIString();
        // The ".mp4" extension is dropped, so "intro_1200_1600.mp4" becomes the path
        // raw/intro_1200_1600 under the game's package.
        assertEquals("android.resource://" + game.getPackageName() + "/raw/intro_1200_1600", uri);
        // The last path segment, "intro_1200_1600", must resolve to the packaged R.raw resource,
        // which proves the URI names a real file.
        assertEquals(R.raw.intro_1200_1600, game.getResources().getIdentifier(uri.substring(uri.lastIndexOf('/') + 1), "raw", game.getPackageName()));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion is triggered by hand, and the screen must finish on it.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());

        EngineCalls.record();
        // The game's receipt of the screen's result, here RESULT_CANCELED with no data, is what
        // leads to the engine call checked below.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        ZActivityLifecycleTest.gl(game.view);
        // Exactly one recorded call mentions "Playback", and it is the native finished hook on
        // ZVideoActivity.
        assertEquals(Arrays.asList("com.zaldelix.zframework.ZVideoActivity.nativePlaybackFinished()"), EngineCalls.matching("Playback"));
    }

    @Test
    public void aTouchOrBackEndsTheVideoAndMuteSilencesIt() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        Intent intent = play(game, "outro_1200_1600.mp4", true).intent;
        ZVideoActivity screen = Robolectric.buildActivity(ZVideoActivity.class, intent).setup().get();
        // A fresh MediaPlayer goes to the prepared listener, so its shadow shows the volume the
        // screen sets.
        MediaPlayer player = new MediaPlayer();
        video(screen).getOnPreparedListener().onPrepared(player);
        // With mute true, both channels are set to 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
        // Preparing alone must not end the screen.
        assertFalse(screen.isFinishing());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the video view is enough to finish the screen.
        screen.findViewById(R.id.video_player).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(screen.isFinishing());

        ZVideoActivity other = Robolectric.buildActivity(ZVideoActivity.class, play(game, "intro_1200_1600.mp4", false).intent).setup().get();
        player = new MediaPlayer();
        // The volume is preset to 0.5, so the assertion below shows that an unmuted screen leaves
        // it untouched.
        player.setVolume(0.5f, 0.5f);
        video(other).getOnPreparedListener().onPrepared(player);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        // A back key down sent to the activity also finishes it.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }
}
