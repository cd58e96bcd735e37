package com.netease.mpay.oversea.network;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.model.LoginException;
import com.netease.mpay.oversea.ui.WebVerifyWaiter;

import java.util.HashMap;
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
        try {
            return AccountInfo.fromJson(info.post(path, params));
        } catch (ApiException e) {
            // Without a verification page, the server's error goes out unchanged.
            if (TextUtils.isEmpty(e.getError().verifyUrl)) {
                throw e;
            }
            // the server asks for its web verification first: the login goes again with the page's code
            Map<String, String> verified = new HashMap<>(params);
            // The copy keeps the caller's params free of verify_code.
            try {
                verified.put("verify_code", new WebVerifyWaiter(e.getError(), activity).verify(e.getError().verifyUrl));
            } catch (LoginException closed) {
                // A closed or failed verification rethrows the first server error, not the
                // LoginException.
                throw e;
            }
            // There is only one retry: an error on this post, even another verification request,
            // propagates.
            return AccountInfo.fromJson(info.post(path, verified));
        }
    }
}
