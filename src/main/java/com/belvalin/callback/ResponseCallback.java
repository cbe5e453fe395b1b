package com.belvalin.callback;

import com.belvalin.net.ApiResult;

/**
 * Answer of a request: a null result with the data on success, or the failed ApiResult. Callers
 * and implementations use four names for the same answer; an implementation overrides one of them,
 * and each default passes the call on to the next, so a call under any name reaches the one
 * overridden.
 */
public interface ResponseCallback<T> {

    default void onResult(ApiResult result, T data) {
        onResponse(result, data);
    }

    default void onResponse(ApiResult result, T data) {
        onComplete(result, data);
    }

    default void onComplete(ApiResult result, T data) {
        onError(result, data);
    }

    default void onError(ApiResult result, T data) {
        onResult(result, data);
    }
}
