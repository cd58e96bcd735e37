package com.netease.mpay.oversea.login.account.request;

import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.result.LoginResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs an email account in with the code mailed to it; with binding set, the email is bound to
 * the signed-in account (user id, token) instead.
 */
public class AccountRequest {
    private final String baseUrl;
    private final Map<String, String> params = new HashMap<>();

    public AccountRequest(String baseUrl, String email, String code) {
        this.baseUrl = baseUrl;
        params.put("email", email);
        params.put("code", code);
    }

    /**
     * With binding false nothing is added, and keys from an earlier true call stay.
     */
    public AccountRequest setBinding(boolean binding, String userId, String token) {
        if (binding) {
            params.put("user_id", userId);
            params.put("token", token);
        }
        return this;
    }

    /**
     * Uses the gameId passed in rather than the SDK context's; a failed post throws ApiException.
     */
    public LoginResult send(String gameId) throws ApiException {
        return LoginResult.fromJson(new NetRequest.RequestInfo(baseUrl, gameId).post("/account/email/code/login", params));
    }
}
