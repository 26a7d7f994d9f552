package com.norlalia.palmfactory.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice note at a time, from a local path or a URL, through a single shared player.
 */
public class MediaPlayerHelper {
    private static MediaPlayer player;

    /**
     * Stops whatever is playing and prepares path; the prepared listener starts playback itself.
     */
    public static void play(String path, MediaPlayer.OnPreparedListener onPrepared,
                            MediaPlayer.OnCompletionListener onCompletion) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(onPrepared);
        player.setOnCompletionListener(onCompletion);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
