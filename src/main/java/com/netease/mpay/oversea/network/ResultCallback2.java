package com.netease.mpay.oversea.network;

/** A request callback whose failure hook is named onFailure. */
public interface ResultCallback2<T> extends RequestCallback<T> {
    void onFailure(int reason, ApiError cause);

    @Override
    default void onFailed(int reason, ApiError error) {
        onFailure(reason, error);
    }
}
