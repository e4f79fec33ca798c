package com.zaldelix.zframework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one music asset, loopCount times in a row.
 */
public class ZMusicPlayer implements MediaPlayer.OnCompletionListener
{
    private final String path;
    private final MediaPlayer player = new MediaPlayer();
    private int loopsLeft = 1;

    public ZMusicPlayer(String path, AssetFileDescriptor file) throws IOException
    {
        this.path = path;
        player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        file.close();
        player.setOnCompletionListener(this);
        player.prepare();
    }

    public void setLoopCount(int loopCount)
    {
        loopsLeft = loopCount;
    }

    public void start()
    {
        // A track that has played all its loops stays finished.
        if (loopsLeft > 0)
        {
            player.start();
        }
    }

    public void pause()
    {
        if (player.isPlaying())
        {
            player.pause();
        }
    }

    public void stop()
    {
        player.stop();
    }

    public void close()
    {
        player.release();
    }

    public void setVolume(float volume)
    {
        player.setVolume(volume, volume);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // Each completed play uses one loop; the next starts from the beginning.
        if (--loopsLeft > 0)
        {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }
}
