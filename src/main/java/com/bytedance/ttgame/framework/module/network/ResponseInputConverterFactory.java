package com.bytedance.ttgame.framework.module.network;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.main.ResponseInput;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 将响应体读成ResponseInput
 */
public class ResponseInputConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        if (type != ResponseInput.class) {
            return null;
        }
        return (Converter<ResponseBody, ResponseInput>) body -> {
            byte[] bytes = body.bytes();
            return () -> new ByteArrayInputStream(bytes);
        };
    }
}
