package com.bytedance.ttgame.module.voice.api;

import java.util.concurrent.TimeUnit;

/**
 * 语音的配置: 存储目录和本地语音的过期时间
 */
public class VoiceMessageConfig {
    private final String voiceStorePath;
    private final long expireTime;
    private final TimeUnit unit;

    public VoiceMessageConfig(String voiceStorePath, long expireTime, TimeUnit unit) {
        this.voiceStorePath = voiceStorePath;
        this.expireTime = expireTime;
        this.unit = unit;
    }

    public String getVoiceStorePath() {
        return voiceStorePath;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public TimeUnit getUnit() {
        return unit;
    }
}
