package com.bytedance.ttgame.sdk.module.core.internal;

/**
 * 渠道相关的常量
 */
public class ChannelConstants {
    /**
     * SDK服务端的地址，是一个设置: 使用前可指向实际的服务端
     */
    public static String GSDK_SERVER_URL = "https://gsdk.example/";
}
