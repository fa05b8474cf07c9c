/*
 * Constants for the voice module: an upload address, -1 as the unknown error and response code,
 * the .m4a extension and a file-name pattern. UploadTypes and AudioFormats declare no members.
 */
package app.optional.voice;

/**
 * 语音之常用常量定义:
 * 在这些常量接口定义的常量，都是final的。
 */
public class VoiceConstants {
    /**
     * 语音文件上传地址
     */
    public static final String UPLOAD_URL = "https://upload.example/api/v1/upload/file/";

    public interface UploadTypes {

    }

    public interface ErrorCodes {
        int UNKNOWN_CODE = -1;
    }

    public interface ResponseCodes {

        int UNKNOWN_CODE = -1;
    }

    /**
     * 支持的音频格式:
     * 1. m4a是作为语音消息的格式
     */
    public interface AudioFormats {

    }

    /**
     * 支持的音频的后缀:
     */
    public static final String M4A_EXTENSION = ".m4a";

    /**
     * android平台下的voice文件命名
     */
    public static final String FILE_NAME_FORMAT = "audio_%d.m4a";
}
