/*
 * Keeps one lazily created shared instance that owns at most one MediaPlayer. Each startPlay
 * releases any existing player before building, preparing and starting a new one. The player
 * releases itself when playback completes or when loading fails.
 */
package com.zaldarix.adapter.listener;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放聊天中的语音，同一时间只播放一条
 */
public class VoicePlayListener {
    private static VoicePlayListener instance;
    private MediaPlayer mediaPlayer;

    public static synchronized VoicePlayListener getInstance() {
        if (instance == null) {
            instance = new VoicePlayListener();
        }
        return instance;
    }

    public void startPlay(String path) {
        // Releasing first stops a clip that is still playing, which keeps playback to one clip.
        onDestroy();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks the calling thread until the source can play.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> onDestroy());
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            onDestroy();
        }
    }

    /**
     * 停止并释放播放器
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
