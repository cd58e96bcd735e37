package com.netease.mpay.oversea.network;

/** Answer of a request, on the main thread. reason is ApiError.code. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    /**
     * reason always equals error.code. error is never null when NetRequest calls this.
     */
    void onFailed(int reason, ApiError error);
}
