package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Checks that a password is one the account of userId may take. */
public class EmailVerifyRequest extends ApiRequest<BaseResponse> {
    public EmailVerifyRequest(String baseUrl, String sessionId, String userId) {
        super(baseUrl, sessionId, "/hydra/password/check");
        params.put("userId", userId);
    }

    public EmailVerifyRequest withPassword(String password) {
        params.put("password", password);
        return this;
    }

    @Override
    protected BaseResponse parse(JSONObject json) {
        // The answer holds nothing beyond success, code and message; success tells whether the
        // password passed.
        return new BaseResponse();
    }
}
