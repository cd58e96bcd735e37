/*
 * Wraps a LoginRequestFactory.LoginRequest, with its path and params, in an AccountLoginRequest
 * and runs it. On success the answered account is saved through AccountInfoLoader, and the session
 * is marked signed in before the AccountCallback hears of it. A failure is sorted by its code.
 */
package com.netease.mpay.oversea.login.request;

import android.app.Activity;

import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.LoginRequestFactory;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.callback.AccountCallback;

/**
 * Sends a login request; the account it answers becomes the signed-in one (stored) before the
 * callback hears it. An unreachable server is onFailure, a refusal onError.
 */
public class BindUserRequest {
    private final Activity activity;
    private final String gameId;
    private final LoginRequestFactory.LoginRequest request;
    private final AccountCallback callback;

    public BindUserRequest(Activity activity, String gameId, LoginRequestFactory.LoginRequest request, boolean bind,
                           AccountCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.request = request;
        this.callback = callback;
    }

    public void execute() {
        // Any web verification the server demands is handled inside AccountLoginRequest before
        // this callback is reached.
        new AccountLoginRequest(activity, gameId, request.path, request.params, new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo account) {
                // Saving and marking the session come first, so whatever the callback does already
                // sees the new account as the current one.
                new AccountInfoLoader(activity, gameId).accountInfo().save(account);
                SdkContext.getSession().setLoggedIn(true);
                // The account's userId goes both as the first argument and inside the UserInfo.
                callback.onSuccess(account.userId, new UserInfo(account), false);
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                // Only ERR_NETWORK (1006, set when the POST itself throws) goes to onFailure.
                // Every server code goes to onError, including -1 for an answer that has no code.
                if (reason == NetRequest.ERR_NETWORK) {
                    callback.onFailure(error);
                } else {
                    callback.onError(error);
                }
            }
        }).execute();
    }
}
