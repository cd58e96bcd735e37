package com.netease.mpay.oversea.network;

/**
 * A request callback whose failure hook goes by one of three names (onFailed, onError, onFailure):
 * a failure reaches each of them.
 */
public abstract class ResultCallback2<T> implements RequestCallback<T> {
    /**
     * onError runs first, then onFailure. Both are empty by default, so a subclass overrides the
     * one it needs. Overriding onFailed skips both.
     */
    @Override
    public void onFailed(int reason, ApiError error) {
        onError(reason, error);
        onFailure(reason, error);
    }

    public void onError(int reason, ApiError error) {
    }

    public void onFailure(int reason, ApiError error) {
    }
}
