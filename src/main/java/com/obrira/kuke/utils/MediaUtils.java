package com.obrira.kuke.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音与播放: one recorder at a time and one shared player, so starting a new sound stops the last.
 */
public class MediaUtils {

    private static class SingleInstance {
        private static final MediaUtils INSTANCE = new MediaUtils();
    }

    public static MediaUtils getInstance() {
        return SingleInstance.INSTANCE;
    }

    private MediaRecorder recorder;
    private MediaPlayer player;

    private MediaUtils() {
    }

    /**
     * Starts recording AMR (narrow band) from the microphone into filePath.
     */
    public synchronized void start(String filePath) throws IOException {
        stop();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(filePath);
            r.prepare();
            r.start();
        } catch (IOException e) {
            r.release();
            throw e;
        } catch (RuntimeException e) {
            r.release();
            throw new IOException(e);
        }
        recorder = r;
    }

    /**
     * Stops recording; does nothing when not recording.
     */
    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Plays a local file or a URL, replacing whatever the shared player was playing.
     */
    public synchronized void playMusic(String pathOrUrl) throws IOException {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
        player.reset();
        player.setDataSource(pathOrUrl);
        player.prepareAsync();
    }

    public synchronized void stopMusic() {
        if (player != null) {
            player.reset();
        }
    }

    /**
     * Length of the sound in milliseconds; reads the file or URL, so call it off the UI thread.
     */
    public static int getDuration(String path) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return mp.getDuration();
        } finally {
            mp.release();
        }
    }
}
