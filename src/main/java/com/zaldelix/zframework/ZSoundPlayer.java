/*
 * Plays short effects through a SoundPool limited to six streams, and plays music through
 * ZMusicPlayer objects; both are keyed by integer ids the caller chooses. load registers an id
 * once with its type and asset path, and play looks that id up: effects start on an executor
 * thread, music starts on the calling thread. A StreamManager keeps six slots that record which
 * pool stream plays which pool sample and whether it loops, so setVolume, stop, suspend and resume
 * can find running effects. Effect slots are claimed and freed while holding the streamManager
 * lock. Music players stay in a map until stopMusic stops, closes and clears them.
 */
package com.zaldelix.zframework;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zaldelix.zframework.utils.ZUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ZSoundPlayer
{
    private static final String TAG = "ZSoundPlayer";

    /**
     * Used as the SoundPool's stream limit, as the size of the slot table and as the first
     * argument to the executor factory, so at most this many effects are tracked at once.
     */
    private static final int STREAMS = 6;
    private SoundPool soundPool;
    private AssetManager assets;

    /**
     * Running music players by caller id. An entry exists from a successful play until stopMusic
     * clears the map, which is why a second play of the same music id does nothing.
     */
    private Map<Integer, ZMusicPlayer> musicPlayers = new TreeMap<>();
    private ThreadPoolExecutor exe;

    /**
     * Registered sounds by caller id. For effects the stored soundId is the SoundPool sample id
     * returned by load; for music it is 0 and only the path is used.
     */
    private Map<Integer, SoundInfo> sounds = new TreeMap<>();

    private StreamManager streamManager;
    
    /**
     * Fixed table of STREAMS slots. A slot is free while androidStream is Integer.MIN_VALUE;
     * otherwise it holds a SoundPool stream id, the pool sample id and a loop flag.
     */
    private static class StreamManager
    {
        public class Stream
        {
            public int androidStream;
            public int soundID;
            public boolean loop;
            
            public Stream ()
            {
                reset();
            }
            
            /**
             * Integer.MIN_VALUE is the free-slot marker that every lookup below tests, so reset is
             * what makes a slot reusable and invisible to stop, setVolume, suspend and resume.
             */
            public void reset ()
            {
                androidStream = Integer.MIN_VALUE;
                soundID = Integer.MIN_VALUE;
                loop = false;
            }
        }
        
        private Stream [] streams;

        public StreamManager ()
        {
            streams = new Stream [STREAMS];
            for (int i=0; i<STREAMS; ++i)
            {
                streams[i] = new Stream();
            }
        }

        /**
         * Collects the stream ids of occupied slots in table order; suspend and resume use it to
         * pause or resume every tracked effect.
         */
        public List<Integer> getAllAndroidStreams ()
        {
            List<Integer> ret = new ArrayList<>();
            for (Stream stream : streams)
            {
                int s = stream.androidStream;
                if (s != Integer.MIN_VALUE)
                {
                    ret.add(s);
                }
            }
            return ret;
        }

        /**
         * Picks the slot for a new stream: the first free slot if there is one; otherwise the
         * occupied non-looping slot with the smallest stream id; and only if every slot loops, the
         * smallest stream id overall. A smaller stream id is treated as older. Example: all six
         * slots hold ids 5 (loop), 7, 6, 9 (loop), 8 and 10, so the slot with 6 is returned.
         */
        public Stream getOldestUsedStream ()
        {
            // olderLoop tracks the oldest non-looping slot despite its name; older starts at slot
            // 0 so it is never null.
            Stream older = streams [0],
                    olderLoop = null;
            for (Stream stream: streams)
            {
                int s = stream.androidStream;
                if (s == Integer.MIN_VALUE)
                {
                    // unused stream
                    return stream;
                }
                else
                {
                    if (!stream.loop)
                    {
                        // not loop: candidates to swapping and reusing
                        if (olderLoop == null ||
                            olderLoop.androidStream > s)
                        {
                            olderLoop = stream;
                        }
                    }
                    // track the oldest stream overall
                    if (older.androidStream > s)
                    {
                        older = stream;
                    }
                }
            }

            // Preferring a non-looping slot means a running loop is replaced only when every slot
            // holds a loop.
            if (olderLoop != null)
            {
                return olderLoop;
            }

            return older;
        }

        public List<Stream> getStreams()
        {
            // returns already running streams
            List<Stream> ret = new ArrayList<>();
            for (Stream stream : streams)
            {
                int s = stream.androidStream;
                if (s != Integer.MIN_VALUE)
                {
                    ret.add(stream);
                }
            }
            return ret;
        }

        /**
         * Matches on the SoundPool sample id, not on the caller's id, so callers pass
         * SoundInfo.soundId.
         */
        public List<Stream> getStreamsForSound (int soundID)
        {
            // returns running streams of given sound
            List<Stream> ret = new ArrayList<>();
            for (Stream stream : streams)
            {
                if (stream.androidStream != Integer.MIN_VALUE &&
                    stream.soundID == soundID)
                {
                    ret.add(stream);
                }
            }
            return ret;
        }
    }

    /**
     * The SoundPool plays on the music audio stream with STREAMS simultaneous streams and
     * srcQuality 0; the executor comes from ZUtils.executor with STREAMS and 1.
     */
    public ZSoundPlayer (AssetManager assets)
    {
        soundPool = new SoundPool(STREAMS, AudioManager.STREAM_MUSIC, 0);
        this.assets = assets;
        exe = ZUtils.executor(STREAMS, 1);
        streamManager = new StreamManager();
    }

    private class SoundInfo
    {
        /**
         * Type codes accepted by load. SOUND and SPEECH take the same SoundPool path everywhere;
         * MUSIC goes through ZMusicPlayer; load ignores any other value.
         */
        public static final int
            SOUND = 0,
            MUSIC = 1,
            SPEECH = 2;

        public int type;
        public int soundId;
        public String path;

        public SoundInfo (int id, int type, String path)
        {
            soundId = id;
            this.type = type;
            this.path = path;
        }
    }

    /**
     * Registers a caller id only once: a repeated id returns at once, even with another type or
     * path. Effects are loaded into the pool now through an asset file descriptor. Music only
     * records its path and opens the asset at play time. If opening or loading fails, the trace is
     * printed and the id stays unregistered, so a later load can retry.
     */
    public void load (int soundId, int type, String path)
    {
        if (sounds.containsKey(soundId))
        {
            return;
        }

        AssetFileDescriptor afd = null;
        switch (type)
        {
            case SoundInfo.SOUND:
            case SoundInfo.SPEECH:
                try {
                    afd = assets.openFd(path);
                    // soundPool.load returns the pool sample id that play, setVolume and stop
                    // later pass to the pool and match against slots; the priority argument is 0.
                    SoundInfo newinfo = new SoundInfo(soundPool.load(afd, 0), type, path);
                    sounds.put(soundId, newinfo);
                } catch (Exception e) {
                    if (afd != null)
                    {
                        try {
                            afd.close();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    e.printStackTrace();
                } finally {
                    // The finally block closes the descriptor whether loading succeeded or failed;
                    // a close error is only printed.
                    try {
                        if (afd != null)
                        {
                            afd.close();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            case SoundInfo.MUSIC:
                // Music keeps 0 as its pool id, because the asset is opened anew each time play
                // starts it.
                sounds.put(soundId, new SoundInfo(0, type, path));
                break;
        }
    }

    /**
     * loop follows SoundPool for effects: 0 plays once, -1 loops forever, and n repeats n more
     * times. For music a loop below 1 becomes Integer.MAX_VALUE, so 0 and -1 both repeat
     * indefinitely, while loop 3 sets a loop count of 3. Unregistered ids are ignored.
     */
    public void play (final int soundId, final int loop, final float volume)
    {
        final SoundInfo info = sounds.get(soundId);
        if (info == null)
        {
            return;
        }

        switch (info.type)
        {
            case SoundInfo.SOUND:
            case SoundInfo.SPEECH:
                {
                    // Effects start on the executor, so play returns before the stream exists; a
                    // setVolume or stop called right after may not yet find its slot.
                    exe.execute(new Runnable() {
                        @Override
                        public void run() {
                            int android_stream_id = soundPool.play(
                                    info.soundId,
                                    volume, volume,
                                    0,
                                    loop, 1.0f
                            );
                            // 0 is SoundPool's failure result, so no slot is claimed for a stream
                            // that did not start.
                            if (android_stream_id != 0)
                            {
                                // Effects start on several executor threads, so a slot is claimed
                                // and filled under the same lock that stop() takes.
                                synchronized (streamManager) {
                                // When all slots are busy, the chosen slot's previous entry is
                                // overwritten without calling soundPool.stop on it.
                                StreamManager.Stream stream = streamManager.getOldestUsedStream();
                                stream.androidStream = android_stream_id;
                                stream.soundID = info.soundId;
                                // Any positive loop count or -1 marks the slot as looping, which
                                // keeps it from being reused while any non-looping slot is
                                // occupied.
                                stream.loop = loop > 0 || loop == -1;
                                }
                            }
                        }
                    });
                }
                break;

            case SoundInfo.MUSIC:
                {
                    try {
                        // A music id that is already playing is left running; a second play
                        // neither restarts it nor changes its loop count.
                        if (musicPlayers.containsKey(soundId))
                        {
                            return;
                        }
                        // ZMusicPlayer gets its own descriptor from assets.openFd. If opening or
                        // starting fails, the trace is printed and nothing is added to
                        // musicPlayers.
                        ZMusicPlayer player = new ZMusicPlayer(info.path, assets.openFd(info.path));
                        player.setLoopCount(loop < 1 ? Integer.MAX_VALUE : loop);
                        player.start();
                        musicPlayers.put(soundId, player);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Resumes every tracked effect stream, then calls start on each music player. An exception
     * from one player ends the loop silently, so the players after it stay paused.
     */
    public void resume()
    {
        for (int streamId: streamManager.getAllAndroidStreams())
        {
            soundPool.resume(streamId);
        }

        try
        {
            for (Map.Entry<Integer, ZMusicPlayer> entry :
                        musicPlayers.entrySet()
                    )
            {
                ZMusicPlayer player = entry.getValue();
                player.start();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sets one volume on every running music player; music has no per-id volume.
     */
    public void setMusicVolume (final float volume)
    {
        for (Map.Entry<Integer, ZMusicPlayer> entry :
                musicPlayers.entrySet()
                )
        {
            ZMusicPlayer player = entry.getValue();
            player.setVolume(volume);
        }
    }

    /**
     * For effects, changes the volume of every tracked stream of that sample. For music it calls
     * setMusicVolume, which changes all music players, not only the one with this id.
     */
    public void setVolume (int soundId, final float volume)
    {
        SoundInfo info = sounds.get(soundId);
        if (info == null)
        {
            return;
        }

        switch (info.type)
        {
            case SoundInfo.SOUND:
            case SoundInfo.SPEECH:
                List<StreamManager.Stream> streams = streamManager.getStreamsForSound(sounds.get(soundId).soundId);
                // oldest streams first
                Collections.sort(streams, new Comparator<StreamManager.Stream>() {
                    @Override
                    public int compare(StreamManager.Stream first, StreamManager.Stream second) {
                        return Integer.signum(first.androidStream - second.androidStream);
                    }
                });
                for (StreamManager.Stream stream : streams)
                {
                    soundPool.setVolume(stream.androidStream, volume, volume);
                }
                break;
            case SoundInfo.MUSIC:
                setMusicVolume(volume);
                break;
        }
    }

    /**
     * Stops up to howMany of the oldest tracked streams of an effect and frees their slots. A
     * negative howMany never counts down to 0, so it stops them all. Example: three streams with
     * howMany 2 stops the two with the smallest ids. For music, howMany is ignored and stopMusic
     * stops every music player.
     */
    public void stop (int soundId, int howMany)
    {
        SoundInfo info = sounds.get(soundId);
        if (info == null)
        {
            return;
        }

        switch (info.type)
        {
            case SoundInfo.SOUND:
            case SoundInfo.SPEECH:
                // The lock is held across lookup, stop and reset, so an executor thread in play
                // cannot claim one of these slots in between.
                synchronized (streamManager) {
                List<StreamManager.Stream> streams = streamManager.getStreamsForSound(sounds.get(soundId).soundId);
                // oldest streams first
                Collections.sort(streams, new Comparator<StreamManager.Stream>() {
                    @Override
                    public int compare(StreamManager.Stream first, StreamManager.Stream second) {
                        // Ascending stream id puts the oldest streams first, so the countdown
                        // stops the oldest ones.
                        return Integer.signum(first.androidStream - second.androidStream);
                    }
                });
                for (StreamManager.Stream stream : streams)
                {
                    // Post-decrement: the test sees the value before it is lowered, so howMany 0
                    // stops none and howMany 1 stops exactly one.
                    if (howMany-- == 0)
                    {
                        break;
                    }
                    soundPool.stop(stream.androidStream);
                    stream.reset();
                }
                }
                break;
            case SoundInfo.MUSIC:
                stopMusic();
                break;
        }
    }

    public void stopAllEffects()
    {
        // Uses the same lock that play takes when it claims a slot, so no new effect is recorded
        // halfway through the sweep.
        synchronized (streamManager) {
        for (StreamManager.Stream stream : streamManager.getStreams())
        {
            soundPool.stop(stream.androidStream);
            stream.reset();
        }
        }
    }

    public void stopAllSounds()
    {
        stopMusic();
        stopAllEffects();
    }

    /**
     * Stops and closes each player, then empties the map so play can start those ids again; their
     * registrations in sounds are kept.
     */
    public void stopMusic()
    {
        for (Map.Entry<Integer, ZMusicPlayer> entry :
                musicPlayers.entrySet()
                )
        {
            ZMusicPlayer player = entry.getValue();
            player.stop();
            player.close();
        }
        musicPlayers.clear();
    }

    /**
     * Pauses tracked effect streams, then pauses each music player; resume reverses it. Paused
     * effects keep their slots, so they still count as busy when play picks a slot. An exception
     * from one player silently skips the rest.
     */
    public void suspend()
    {
        for (int streamId: streamManager.getAllAndroidStreams())
        {
            soundPool.pause(streamId);
        }

        try
        {
            for (Map.Entry<Integer, ZMusicPlayer> entry :
                    musicPlayers.entrySet()
            )
            {
                ZMusicPlayer player = entry.getValue();
                player.pause();
            }
        }
        catch (Exception e)
        {

        }
    }
}
