package app.optional.voice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内注册的语音消息监听
 */
public class VoiceMessageListeners {
    private static final VoiceMessageListeners INSTANCE = new VoiceMessageListeners();

    private final List<VoiceMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static VoiceMessageListeners getInstance() {
        return INSTANCE;
    }

    public void addListener(VoiceMessageListener listener) {
        listeners.add(listener);
    }

    public List<VoiceMessageListener> getListeners() {
        return listeners;
    }
}
