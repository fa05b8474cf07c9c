package app.optional.voice;

import java.io.File;

/**
 * 语音管理器对外暴露的接口
 */
public interface IVoiceManager {

    void startPlaying();

    boolean isPlaying();

    void setPaused(boolean paused);

    void setRecordFile(File file);

    void stopRecording();

    void registerListener(VoiceMessageListener listener);

    void dispatch(VoiceMessage message);

    void stopAll();

    void resumeAll();
}
