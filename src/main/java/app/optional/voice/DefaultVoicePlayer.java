package app.optional.voice;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 基于MediaPlayer的语音播放
 */
public class DefaultVoicePlayer implements VoicePlayer {
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private File file;
    // 被pause或stop暂停，resume时继续
    private boolean halted;

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public void start() {
        release();
        if (file == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onPlayComplete();
            }
        });
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            release();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            halted = true;
        }
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && halted) {
            halted = false;
            mediaPlayer.start();
        }
    }

    private void release() {
        halted = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
