package app.main;

import com.bytedance.retrofit2.Call;

/**
 * 异步请求的回调
 */
public interface ResponseCallback<T> {

    void onResponse(Call<T> call, HttpResponse<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}
