package com.netease.mpay.oversea.network;

import android.app.Activity;

import com.netease.mpay.oversea.login.account.request.AccountRequest;

/** Runs an account request on the calling (background) thread with the game of the task. */
public class RequestExecutor<T> {
    private final String gameId;

    /**
     * Only gameId is kept.
     */
    public RequestExecutor(Activity activity, String gameId, NetRequest.RequestInfo info) {
        this.gameId = gameId;
    }

    @SuppressWarnings("unchecked")
    public T execute(AccountRequest request) throws ApiException {
        // The cast is unchecked. A wrong T fails with ClassCastException where the caller uses the
        // result.
        return (T) request.send(gameId);
    }
}
