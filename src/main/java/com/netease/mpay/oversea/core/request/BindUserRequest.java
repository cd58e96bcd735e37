package com.netease.mpay.oversea.core.request;

import android.app.Activity;

import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.ui.callback.AccountCallback;

import java.util.Map;

/**
 * Binds an account type (the form of LoginRequestFactory) to the signed-in account on the account
 * server, and stores the account as the server answers it.
 */
public class BindUserRequest extends NetRequest<AccountInfo> {
    /** The server's code for a type already bound (to this or another account). */
    public static final int ERR_REPEAT_BINDING = 5;
    private final Map<String, String> form;

    public BindUserRequest(final Activity activity, String gameId, Map<String, String> form, boolean hydra, final AccountCallback callback) {
        super(activity, gameId, "/account/bind", new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo account) {
                // Only the account type goes into the UserInfo; its other fields stay at their
                // defaults.
                UserInfo info = new UserInfo();
                info.accountType = account.accountType;
                // hydra is the constructor's argument, passed on unchanged.
                callback.onSuccess(account.userId, info, hydra);
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                // A type already bound goes to onBindError with the server's error. Every other
                // reason goes to onFailed.
                if (reason == ERR_REPEAT_BINDING) {
                    callback.onBindError(error);
                } else {
                    callback.onFailed(reason, error);
                }
            }
        });
        this.form = form;
    }

    @Override
    protected AccountInfo doInBackground(RequestInfo info) throws ApiException {
        AccountInfo account = AccountInfo.fromJson(info.post("/account/bind", form));
        // Saved before returning, so the stored account already matches the server's answer when
        // the success path runs. It becomes the signed-in account and the last login type.
        new AccountInfoLoader(activity, gameId).fromLocal().save(account);
        return account;
    }
}
