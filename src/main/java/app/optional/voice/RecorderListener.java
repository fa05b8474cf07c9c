package app.optional.voice;

import java.io.File;

/**
 * 录制完成的回调
 */
public interface RecorderListener {

    void onRecordComplete(File file);
}
