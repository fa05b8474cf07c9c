package app.optional.voice;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 基于MediaRecorder的语音录制，m4a格式(MPEG-4容器, AAC编码)
 */
public class DefaultVoiceRecorder implements VoiceRecorder {
    private Context context;
    private MediaRecorder mediaRecorder;
    private RecorderListener listener;
    private File file;

    public DefaultVoiceRecorder(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void start(File file) {
        stop();
        this.file = file;
        file.getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder(context);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void stop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (listener != null) {
            listener.onRecordComplete(file);
        }
    }

    @Override
    public void resume() {
        // 已保存的录制无需恢复
        if (mediaRecorder != null) {
            mediaRecorder.resume();
        }
    }
}
