package app.optional.voice;

import java.io.File;

/**
 * 语音播放器
 */
public interface VoicePlayer {

    void setListener(PlayerListener listener);

    void setFile(File file);

    // 从头开始播放
    void start();

    boolean isPlaying();

    void pause();

    // 停止播放并保留位置，resume时从此处继续
    void stop();

    void resume();
}
