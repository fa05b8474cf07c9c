package app.optional.voice;

/**
 * 语音消息体: 语音的id和可选的接收者
 */
public class VoiceMessage {
    private final String voiceId;
    private final VoiceMessageListener target;

    public VoiceMessage(String voiceId, VoiceMessageListener target) {
        this.voiceId = voiceId;
        this.target = target;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public VoiceMessageListener getTarget() {
        return target;
    }
}
