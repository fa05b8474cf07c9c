package com.bytedance.ttgame.sdk.module.core.internal;

/**
 * SDK的全局数据
 */
public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private final Config config = new Config();

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        // 是否使用测试环境
        public boolean mIsBoe;
    }
}
