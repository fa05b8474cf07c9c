package app.optional.voice;

/**
 * SDK服务端响应的公共部分: code为0表示成功
 */
public class VoiceResponse {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
