/*
 * Tests the sound player that the engine reaches through the view's jniManager, with Robolectric
 * shadows standing in for SoundPool and MediaPlayer. Before each test, the same shipped WAV is
 * packed into a zip under two asset names and added to the running game's assets. Effects are
 * checked through the pool shadow's played list, read only after the player's executor has
 * drained. Music is checked through the state of each MediaPlayer created, in creation order.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.zaldelix.ctrtt.CTRTTActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sound: the engine loads and plays effects and music through `soundPlayer`. */
@RunWith(RobolectricTestRunner.class)
public class ZSoundPlayerTest
{
    /**
     * Type codes passed to load(): 0 makes an effect, 1 makes music.
     */
    private static final int SOUND = 0, MUSIC = 1;
    /**
     * Every MediaPlayer created during a test, in creation order; music(i) indexes this list.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ActivityController<CTRTTActivity> game;
    private ZSoundPlayer sound;

    private static Object field(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The game with sfx/tick.wav and music/theme.wav (the sound shipped under src/test) in its assets. */
    @Before
    public void startWithSounds() throws Exception
    {
        // Every source reports a 1000 ms duration, so the repeat test can count plays in whole
        // seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) { return new ShadowMediaPlayer.MediaInfo(1000, 0); }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
        {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(player); }
        });
        InputStream in = getClass().getResourceAsStream("/sounds/tick.wav");
        byte[] wav = in.readAllBytes();
        in.close();
        File zip = File.createTempFile("sounds", ".zip");
        zip.deleteOnExit();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] {"assets/sfx/tick.wav", "assets/music/theme.wav"})
        {
            ZipEntry entry = new ZipEntry(name);
            CRC32 crc = new CRC32();
            crc.update(wav);
            // ZipOutputStream requires size and CRC to be set before putNextEntry for STORED
            // entries, otherwise it throws.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(wav.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(wav);
        }
        out.close();
        game = GameStart.controller(null).setup();
        // Added after setup() so the player reads the two sounds from the running game's assets by
        // name.
        game.get().getAssets().addAssetPath(zip.getPath());
        sound = (ZSoundPlayer) ((ZJNIManager) field(game.get().view, ZView.class, "jniManager")).get(ZView.SoundPlayerJNIKey);
    }

    /** The effects SoundPool played since the start, once the player's threads are done. */
    @SuppressWarnings("unchecked")
    private List<ShadowSoundPool.Playback> effects() throws Exception
    {
        ThreadPoolExecutor exe = (ThreadPoolExecutor) field(sound, ZSoundPlayer.class, "exe");
        // Effects are played on the player's thread pool, so this waits until every submitted task
        // has completed. There is no timeout.
        while (exe.getCompletedTaskCount() != exe.getTaskCount())
        {
            Thread.sleep(10);
        }
        SoundPool pool = (SoundPool) field(sound, ZSoundPlayer.class, "soundPool");
        // The shadow keeps its playback list in a private field.
        return (List<ShadowSoundPool.Playback>) field(shadowOf(pool), ShadowSoundPool.class, "playedSounds");
    }

    private State music(int index)
    {
        return shadowOf(players.get(index)).getState();
    }

    @Test
    public void effectsAndMusicPlayAndTheMusicIsSuspendedWithTheGame() throws Exception
    {
        sound.load(1, SOUND, "sfx/tick.wav");
        sound.load(2, MUSIC, "music/theme.wav");
        // Volume 0.7 is recorded as the effect's left volume, and loop 0 is passed through.
        sound.play(1, 0, 0.7f);
        sound.play(2, 0, 1f);
        assertEquals(1, effects().size());
        assertEquals(0.7f, effects().get(0).leftVolume, 0f);
        assertEquals(0, effects().get(0).loop);
        assertEquals(State.STARTED, music(0));
        sound.setMusicVolume(0.3f);
        assertEquals(0.3f, shadowOf(players.get(0)).getLeftVolume(), 0f);

        // Focus comes first so that the pause is one the view acts on, as the lifecycle tests
        // require.
        game.windowFocusChanged(true);
        game.pause();
        assertEquals(State.PAUSED, music(0));
        game.resume();
        // The test calls the player's resume itself after the activity resumes, and only then
        // checks that the music is started again.
        sound.resume();
        assertEquals(State.STARTED, music(0));

        sound.stopAllSounds();
        // Stopping all sounds ends the player, so the next play of id 2 creates a second one at
        // index 1.
        assertEquals(State.END, music(0));
        sound.play(2, 0, 1f);
        assertEquals(State.STARTED, music(1));
    }

    @Test
    public void musicRepeatsTheGivenNumberOfTimesOrForeverBelowOneAndAFinishedTrackStaysFinished() throws Exception
    {
        sound.load(2, MUSIC, "music/theme.wav");
        sound.load(3, MUSIC, "music/theme.wav");
        // Id 2 repeats twice: at 1000 ms each, it is still started after 1 s and completed at 2 s
        // and 3 s. Id 3 gets 0, which is below one, so it loops and stays started.
        sound.play(2, 2, 1f);
        sound.play(3, 0, 1f);
        for (int second = 1; second <= 3; ++second)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("after " + second + " s", second < 2 ? State.STARTED : State.PLAYBACK_COMPLETED, music(0));
            assertEquals(State.STARTED, music(1));
        }

        // a finished track stays finished over a pause, an endless one goes on
        game.windowFocusChanged(true);
        // The completed track is not restarted by pause and resume, while the endless one goes on.
        game.pause().resume();
        sound.resume();
        assertEquals(State.PLAYBACK_COMPLETED, music(0));
        assertEquals(State.STARTED, music(1));
    }

    @Test
    public void eachIdIsLoadedAndPlayedOnceAndAnyMusicIdReachesAllMusic() throws Exception
    {
        // The failed load of the missing file does not block the later load of id 1.
        sound.load(1, SOUND, "sfx/missing.wav");
        sound.load(1, SOUND, "sfx/tick.wav");
        sound.load(2, MUSIC, "music/theme.wav");
        sound.load(2, SOUND, "sfx/tick.wav");
        sound.load(3, MUSIC, "music/theme.wav");
        // Of these plays, only id 1 makes an effect, with loop -1 passed as given. Id 4 was never
        // loaded. Id 2 stays music despite its second load as SOUND, and its second play adds no
        // player, so only ids 2 and 3 have players.
        sound.play(1, -1, 0.5f);
        sound.play(4, 0, 1f);
        sound.play(2, 0, 1f);
        sound.play(2, 0, 1f);
        sound.play(3, 0, 1f);
        assertEquals(1, effects().size());
        assertEquals(-1, effects().get(0).loop);
        assertEquals(2, players.size());

        // A volume set on music id 3 reaches both music players.
        sound.setVolume(3, 0.4f);
        assertEquals(0.4f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        assertEquals(0.4f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        // Stopping music id 2 ends both players.
        sound.stop(2, 1);
        assertEquals(State.END, music(0));
        assertEquals(State.END, music(1));
        sound.stopAllEffects();
        sound.stopMusic();
        sound.suspend();
        sound.resume();
        // The stop, suspend and resume calls that follow create no new players.
        assertEquals(2, players.size());
    }
}
