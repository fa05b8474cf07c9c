package app.main;

import retrofit2.Response;

/**
 * HTTP响应: 状态、body和原始响应
 */
public class HttpResponse<T> {
    private final Response<T> response;

    public HttpResponse(Response<T> response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public T body() {
        return response.body();
    }

    public Raw raw() {
        return new Raw(response.raw());
    }

    /**
     * 原始响应
     */
    public static class Raw {
        private final okhttp3.Response response;

        Raw(okhttp3.Response response) {
            this.response = response;
        }

        /**
         * HTTP的reason phrase
         */
        public String getReason() {
            return response.message();
        }
    }
}
