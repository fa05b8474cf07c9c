package app.optional.voice;

/**
 * 语音消息的分发
 */
public class VoiceMessageDispatcher {
    private static final VoiceMessageDispatcher INSTANCE = new VoiceMessageDispatcher();

    public static VoiceMessageDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * 分发给所有注册的监听
     */
    public void dispatch(VoiceMessage message) {
        for (VoiceMessageListener listener : VoiceMessageListeners.getInstance().getListeners()) {
            listener.onMessage(message);
        }
    }

    /**
     * 只分发给指定的接收者
     */
    public void dispatchTo(VoiceMessage message, VoiceMessageListener target) {
        target.onMessage(message);
    }
}
