/*
 * Tests IMA video ads from request to close. A provider subclass keeps both the video it hands to
 * the engine and the ad player it builds, so the test can show the video in GoogleImaAdActivity.
 * The test then drives the VideoView's completion and error listeners or stops the ad through the
 * player. Engine calls are checked by prefix: request success or failure, will be shown, pressed,
 * closed, and error. Further cases cover an empty tag, a second request while the first is
 * pending, and two shows from another thread.
 */
package com.ixvotix.ima.interstitial;

import static com.ixvotix.core.AdStart.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ixvotix.core.AdStart;
import com.ixvotix.core.AndroidAdSettings;
import com.ixvotix.core.ZAdContext;
import com.zaldelix.zframework.EngineCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** IMA video ads: a video is requested, handed to the engine, shown in GoogleImaAdActivity, and its events reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class GoogleImaVideoTest
{
    private static final String PROVIDER = "com.ixvotix.ima.interstitial.GoogleImaVideoProvider.";
    private static final String VIDEO = "com.ixvotix.ima.interstitial.GoogleImaVideo.";

    private ZAdContext context;
    /**
     * Set in the provider's callback, which need not run on the test thread, and read by the test.
     */
    private volatile GoogleImaVideo video;
    /**
     * The ad player the provider built, kept so a test can stop the ad as IMA would.
     */
    private GoogleImaAdPlayer player;

    @After
    public void endAdActivity()
    {
        AdStart.end();
    }

    @Before
    public void start()
    {
        context = AdStart.start();
        new AndroidAdSettings();
    }

    /** A provider as the engine holds it; keeps the video it hands over. */
    private GoogleImaVideoProvider provider(String adTag)
    {
        return new GoogleImaVideoProvider(context, adTag)
        {
            @Override
            protected GoogleImaVideo constructGoogleImaVideo()
            {
                // The player is taken before super builds the video, so it is the one that video
                // plays through.
                player = m_adPlayer;
                return super.constructGoogleImaVideo();
            }

            @Override
            protected void notifyInterstitialRequestSucceeded(GoogleImaVideo newVideo)
            {
                video = newVideo;
                super.notifyInterstitialRequestSucceeded(newVideo);
            }
        };
    }

    @Test
    public void requestedVideoIsShownAndItsEventsReachTheEngine()
    {
        provider("file:///ads/spot.mp4").request();
        engine(PROVIDER + "notifyInterstitialRequestSucceeded(com.ixvotix.ima.interstitial.GoogleImaVideo@");
        EngineCalls.record();
        assertTrue(video.show());
        VideoView player = AdStart.adActivityPlayer();
        // The ad tag reaches the VideoView unchanged as its path.
        assertEquals("file:///ads/spot.mp4", shadowOf(player).getVideoPath());
        engine(VIDEO + "notifyInterstitialWillBeShown()");

        ((ViewGroup) player.getParent()).performClick();
        engine(VIDEO + "notifyInterstitialWasPressed()");
        shadowOf(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        engine(VIDEO + "notifyInterstitialWasClosed(true)");
        // A video that has closed is no longer valid, and showing it again is refused.
        assertEquals(false, video.isValid());
        assertEquals(false, video.show());
    }

    @Test
    public void emptyTagAndSecondRequestFailButTheFirstStillArrives()
    {
        // An empty tag fails at once.
        GoogleImaVideoProvider.create("").request();
        engine(PROVIDER + "notifyInterstitialRequestFailed()");

        EngineCalls.record();
        GoogleImaVideoProvider provider = provider("file:///ads/spot.mp4");
        provider.request();
        // The second request fails while the first is still pending: exactly one failure is
        // recorded, and the first request still succeeds after it.
        provider.request();
        assertEquals(1, EngineCalls.matching(PROVIDER + "notifyInterstitialRequestFailed()").size());
        engine(PROVIDER + "notifyInterstitialRequestSucceeded");
    }

    @Test
    public void playbackErrorEndsTheVideoWithAnError()
    {
        provider("file:///ads/spot.mp4").request();
        engine(PROVIDER + "notifyInterstitialRequestSucceeded");
        assertTrue(video.show());
        VideoView player = AdStart.adActivityPlayer();
        // A playback error reports an error, and it must not also report a close.
        shadowOf(player).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        engine(VIDEO + "notifyInterstitialError()");
        assertEquals(0, EngineCalls.matching(VIDEO + "notifyInterstitialWasClosed").size());
    }

    @Test
    public void adStoppedByImaClosesTheAdScreen()
    {
        provider("file:///ads/spot.mp4").request();
        engine(PROVIDER + "notifyInterstitialRequestSucceeded");
        assertTrue(video.show());
        AdStart.adActivityPlayer();
        // stopAd alone is enough to finish the ad activity.
        player.stopAd(); // as IMA does on a skip
        assertTrue(AdStart.adActivity().isFinishing());
    }

    @Test
    public void aSecondShowBeforeTheAdStartsIsRefused() throws Exception
    {
        provider("file:///ads/spot.mp4").request();
        engine(PROVIDER + "notifyInterstitialRequestSucceeded");
        // the engine shows twice on its own thread before the UI thread starts the ad
        List<Boolean> shown = new CopyOnWriteArrayList<>();
        // Both shows run before the UI thread has started the ad: the first is accepted and the
        // second refused, with no error reported afterwards.
        Thread gameThread = new Thread(() -> { shown.add(video.show()); shown.add(video.show()); });
        gameThread.start();
        // join makes the two results final before they are checked.
        gameThread.join();
        assertEquals(Arrays.asList(true, false), shown);
        VideoView view = AdStart.adActivityPlayer();
        engine(VIDEO + "notifyInterstitialWillBeShown()");
        shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
        engine(VIDEO + "notifyInterstitialWasClosed(true)");
        assertTrue(EngineCalls.matching(VIDEO + "notifyInterstitialError()").isEmpty());
    }
}
