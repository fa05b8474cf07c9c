package com.bytedance.ttgame.framework.module.network;

import retrofit2.Retrofit;

/**
 * 网络服务: 按baseUrl创建Retrofit
 */
public interface IRetrofitService {

    Retrofit createNewRetrofit(String baseUrl);
}
