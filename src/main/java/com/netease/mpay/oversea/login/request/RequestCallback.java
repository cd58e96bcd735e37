package com.netease.mpay.oversea.login.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.NetRequest;

/**
 * The answer of an account-screen request, sorted: no answer (onError with the code), a token the
 * server no longer takes (onFailure), any other refusal (onError).
 */
public abstract class RequestCallback<T> implements com.netease.mpay.oversea.network.RequestCallback<T> {
    protected final Activity activity;
    protected final Context context;
    protected final String gameId;
    protected final AccountAction action;

    public RequestCallback(Activity activity, String gameId, AccountAction action) {
        this.activity = activity;
        // context is the same object as activity.
        this.context = activity;
        this.gameId = gameId;
        this.action = action;
    }

    public abstract void onError(int type, ApiError e);

    public abstract void onFailure(ApiError e);

    public abstract void onError(ApiError e);

    /** The server signed another account in instead. */
    public void onAccountSwitch(String userId, UserInfo user) {
        // The user id is handed on as onSwitchAccount's first argument; by default that method
        // does nothing.
        onSwitchAccount(userId, user);
    }

    public void onSwitchAccount(String message, UserInfo user) {
    }

    @Override
    public void onFailed(int reason, ApiError error) {
        if (reason == NetRequest.ERR_NETWORK) {
            // The two-argument onError carries the reason, here ERR_NETWORK; other refusals use
            // the one-argument form.
            onError(reason, error);
        } else if (reason == MpayOverseaApi.ERR_LOGIN_EXPIRED) {
            onFailure(error);
        } else {
            onError(error);
        }
    }
}
