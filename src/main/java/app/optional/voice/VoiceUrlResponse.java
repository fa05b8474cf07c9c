package app.optional.voice;

/**
 * 语音下载地址的响应
 */
public class VoiceUrlResponse extends VoiceResponse {
    public Data data;

    public static class Data {
        public String mainUrl;
        public String backupUrl;
    }
}
