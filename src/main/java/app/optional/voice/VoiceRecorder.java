package app.optional.voice;

import java.io.File;

/**
 * 语音录制器
 */
public interface VoiceRecorder {

    void setListener(RecorderListener listener);

    void start(File file);

    // 结束录制并保存文件
    void stop();

    // 继续暂停中的录制
    void resume();
}
