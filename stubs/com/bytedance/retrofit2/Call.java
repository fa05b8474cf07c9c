/*
 * Stand-in for the outside HTTP client's Call, which no package registry serves: only the member
 * that this library calls. CallAdapterFactory implements it over Retrofit 2.
 */
package com.bytedance.retrofit2;

import app.main.ResponseCallback;

public interface Call<T> {

    void enqueue(ResponseCallback<T> callback);
}
