package app.optional.voice;

/**
 * 语音消息的接收者
 */
public interface VoiceMessageListener {

    void onMessage(VoiceMessage message);
}
