package com.bytedance.ttgame.framework.module.network;

import retrofit2.Response;

/**
 * 一次请求的结果: HTTP成功时的body，否则是错误信息
 */
public class ApiResponse<T> {
    public final int code;
    public final T body;
    public final String errorMessage;

    public ApiResponse(Throwable error) {
        code = 500;
        body = null;
        errorMessage = error.getMessage();
    }

    public ApiResponse(Response<T> response) {
        code = response.code();
        if (response.isSuccessful()) {
            body = response.body();
            errorMessage = null;
        } else {
            body = null;
            errorMessage = response.message();
        }
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
