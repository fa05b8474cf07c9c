package com.bytedance.ttgame.framework.module.network;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import app.main.HttpResponse;
import app.main.ResponseCallback;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 将retrofit2.Call转成com.bytedance.retrofit2.Call，或转成LiveData<ApiResponse<T>>
 */
public class CallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        if (rawType == com.bytedance.retrofit2.Call.class) {
            return new Adapter(getParameterUpperBound(0, (ParameterizedType) returnType), false);
        }
        if (rawType == LiveData.class) {
            Type apiResponseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new Adapter(getParameterUpperBound(0, (ParameterizedType) apiResponseType), true);
        }
        return null;
    }

    static class Adapter implements CallAdapter<Object, Object> {
        private final Type responseType;
        private final boolean liveData;

        Adapter(Type responseType, boolean liveData) {
            this.responseType = responseType;
            this.liveData = liveData;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Object adapt(Call<Object> call) {
            return liveData ? asLiveData(call) : new com.bytedance.retrofit2.Call<Object>() {
                @Override
                public void enqueue(ResponseCallback<Object> callback) {
                    com.bytedance.retrofit2.Call<Object> self = this;
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> c, Response<Object> response) {
                            callback.onResponse(self, new HttpResponse<>(response));
                        }

                        @Override
                        public void onFailure(Call<Object> c, Throwable t) {
                            callback.onFailure(self, t);
                        }
                    });
                }
            };
        }

        // 有观察者时才发起请求
        private LiveData<ApiResponse<Object>> asLiveData(Call<Object> call) {
            return new LiveData<ApiResponse<Object>>() {
                private final AtomicBoolean started = new AtomicBoolean(false);

                @Override
                protected void onActive() {
                    if (started.compareAndSet(false, true)) {
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> c, Response<Object> response) {
                                postValue(new ApiResponse<>(response));
                            }

                            @Override
                            public void onFailure(Call<Object> c, Throwable t) {
                                postValue(new ApiResponse<>(t));
                            }
                        });
                    }
                }
            };
        }
    }
}
