package com.bytedance.ttgame.framework.module.network.livedata;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.Resource;

/**
 * 只从网络获取的资源，不做缓存: 先是loading，再是请求的结果
 */
public abstract class NetworkOnlyBoundResource<T> {
    private final MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();

    @MainThread
    public NetworkOnlyBoundResource() {
        result.setValue(Resource.loading(null));
        LiveData<ApiResponse<T>> call = createCall();
        result.addSource(call, response -> {
            result.removeSource(call);
            if (response.isSuccessful()) {
                result.setValue(Resource.success(response.body));
            } else {
                result.setValue(Resource.error(response.errorMessage, response.body));
            }
        });
    }

    public LiveData<Resource<T>> asLiveData() {
        return result;
    }

    @NonNull
    protected abstract LiveData<ApiResponse<T>> createCall();
}
