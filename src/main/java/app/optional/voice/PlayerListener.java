package app.optional.voice;

/**
 * 播放完成的回调
 */
public interface PlayerListener {

    void onPlayComplete();
}
