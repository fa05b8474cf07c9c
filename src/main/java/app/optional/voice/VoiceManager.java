/*
 * Front for playback, recording and voice messages. It owns a player and a recorder created at
 * construction, forwards listeners to them, and passes message listeners and dispatch on to the
 * shared listener and dispatcher singletons. stopAll and resumeAll act on both player and
 * recorder, skipping whichever is null.
 */
package app.optional.voice;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * 实现语音管理器的抽象逻辑类
 * <p>
 * 对外暴露 VoiceManager 用以语音方面的统一操作管理:
 * 1.管理语音播放和录制功能
 * 2.发送和接收语音消息实现
 */
public class VoiceManager implements IVoiceManager {
    /**
     * startPlaying casts this to Activity when permission is missing, so that path needs an
     * Activity context; it is also handed to the recorder.
     */
    private Context context;

    private VoicePlayer player;
    private VoiceRecorder recorder;

    public VoiceManager(Context context) {
        this.context = context;

        player = new DefaultVoicePlayer();

        recorder = new DefaultVoiceRecorder(context);
    }

    /**
     * 监听判断是否播放完成的接口
     *
     * @param listener 回调接口
     */
    public void setPlaybackListener(PlayerListener listener) {
        // Both listener setters are ignored when the component is null, so a listener set then is
        // not kept.
        if (player != null) {
            player.setListener(listener);
        }
    }

    /**
     * 监听判断是否录制完成的接口
     *
     * @param listener 回调接口
     */
    public void setRecordListener(RecorderListener listener) {
        if (recorder != null) {
            recorder.setListener(listener);
        }
    }

    /******************************* About Player ***********************************/
    @Override
    public void startPlaying() {
        // Without permission, playback is not started in this call; only the permission request is
        // made.
        if (PermissionHelper.hasPermission(context)) {
            if (player == null) {
                player = new DefaultVoicePlayer();
            }
            player.start();
        } else {
            PermissionHelper.requestPermission((Activity) context);
        }
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * true pauses and false resumes; with no player the call does nothing.
     */
    @Override
    public void setPaused(boolean paused) {
        if (player != null) {
            if (paused) {
                player.pause();
            } else {
                player.resume();
            }
        }
    }

    /******************************* About Recorder *********************************/
    @Override
    public void setRecordFile(File file) {
        // With an existing recorder, recording starts on the given file, and the player is then
        // pointed at that same file.
        if (recorder == null) {
            recorder = new DefaultVoiceRecorder(context);
        } else {
            recorder.start(file);
        }
        if (player != null) {
            player.setFile(file);
        }
    }

    @Override
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /****************************** About Voice Message ****************************/

    /**
     * 注册语音消息的生命周期状态监听
     *
     * @param listener 监听接口
     */
    @Override
    public void registerListener(VoiceMessageListener listener) {
        VoiceMessageListeners.getInstance().addListener(listener);
    }

    /**
     * 分发语音消息体，实现消息的收发
     *
     * @param message 语音消息体
     */
    @Override
    public void dispatch(VoiceMessage message) {
        // A message with a target goes only to that target; one without a target goes through the
        // dispatcher's general dispatch.
        if (message.getTarget() != null) {
            VoiceMessageDispatcher.getInstance().dispatchTo(message, message.getTarget());
        } else {
            VoiceMessageDispatcher.getInstance().dispatch(message);
        }
    }

    /****************************** About Global API ************************************/
    /**
     * 当有Activity pause时需要进行暂停语音的操作
     * 统一调用了播放和录制的暂停业务
     */
    @Override
    public void stopAll() {
        if (player != null) {
            player.stop();
        }

        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * 当有Activity，resume时需要进行恢复的处理
     */
    @Override
    public void resumeAll() {
        // Resumes both components regardless of which of them stopAll actually stopped.
        if (player != null) {
            player.resume();
        }
        if (recorder != null) {
            recorder.resume();
        }
    }
}
