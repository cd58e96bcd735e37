/*
 * Runs one email account request as a NetRequest and hands the LoginResult to the callback. Email
 * and code are fixed at construction. setBinding may add a user id and token before the task runs,
 * since doInBackground reads them only then.
 */
package com.netease.mpay.oversea.login.account;

import android.app.Activity;

import com.netease.mpay.oversea.login.account.request.AccountRequest;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.RequestExecutor;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.session.SdkContext;

public class AccountTask extends NetRequest<LoginResult> {
    /**
     * Stays false unless setBinding(true, ...) is called, and is sent with the request either way.
     */
    private boolean bindFlag = false;
    private String userId, token;
    private String email;
    private String code;

    public AccountTask(Activity activity, String email, String code, RequestCallback<LoginResult> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "", callback);
        this.email = email;
        this.code = code;
    }

    /**
     * The user id and token are stored only when binding is true; otherwise earlier values stay,
     * null by default.
     */
    public AccountTask setBinding(boolean binding, String userId, String token) {
        bindFlag = binding;
        if (binding) {
            this.userId = userId;
            this.token = token;
        }
        return this;
    }

    @Override
    protected LoginResult doInBackground(NetRequest.RequestInfo request) throws ApiException {
        // The base URL is read from the request's config at run time, not taken at construction.
        return (LoginResult) new RequestExecutor<>(this.activity, this.gameId, request).execute(new AccountRequest(request.getConfig().baseUrl, email, code).setBinding(bindFlag, userId, token));
    }
}
