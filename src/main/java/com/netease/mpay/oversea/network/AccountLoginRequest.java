package com.netease.mpay.oversea.network;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.AccountInfo;

import java.util.Map;

/** A sign-in call to the account server whose answer is the account (user id, token, bound types). */
public class AccountLoginRequest extends NetRequest<AccountInfo> {
    private final String path;
    private final Map<String, String> params;

    public AccountLoginRequest(Activity activity, String gameId, String path, Map<String, String> params,
                               RequestCallback<AccountInfo> callback) {
        super(activity, gameId, path, callback);
        this.path = path;
        this.params = params;
    }

    @Override
    protected AccountInfo doInBackground(RequestInfo info) throws ApiException {
        return AccountInfo.fromJson(info.post(path, params));
    }
}
