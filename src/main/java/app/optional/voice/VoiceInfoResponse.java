package app.optional.voice;

/**
 * 提交语音信息的响应，带服务端分配的voiceId
 */
public class VoiceInfoResponse extends VoiceResponse {
    public Data data;

    public static class Data {
        public String voiceId;
    }
}
