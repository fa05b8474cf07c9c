package app.optional.voice;

/**
 * 缓存抽象:
 * 用于存储音频文件
 * @param <T> 可以是File 也可以是 LiveData<Resource<File>>
 */
public interface VoiceCache<T> {

    /**
     * The cloud implementation always answers false, but its get still works.
     */
    boolean isCached(String voiceId);

    T get(String voiceId);
}
