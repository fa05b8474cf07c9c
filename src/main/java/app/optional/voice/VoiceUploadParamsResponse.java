package app.optional.voice;

/**
 * 语音上传参数的响应
 */
public class VoiceUploadParamsResponse extends VoiceResponse {
    public UploadParams data;

    public static class UploadParams {
        public String userKey;
        public String authorization;
        public String uploadDomain;
    }
}
