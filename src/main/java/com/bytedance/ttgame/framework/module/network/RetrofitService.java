package com.bytedance.ttgame.framework.module.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * IRetrofitService的实现: Retrofit和OkHttp完成HTTP请求，Gson解析JSON
 */
public class RetrofitService implements IRetrofitService {

    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ResponseInputConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new CallAdapterFactory())
                .build();
    }
}
