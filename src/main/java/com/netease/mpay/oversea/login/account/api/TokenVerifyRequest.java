package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Has the server mail a sign-in code to the address given as token. */
public class TokenVerifyRequest extends ApiRequest<BaseResponse> {
    public TokenVerifyRequest(String baseUrl, String sessionId) {
        super(baseUrl, sessionId, "/hydra/token/verify");
    }

    /**
     * The address goes under the key token; a second call overwrites it.
     */
    public TokenVerifyRequest withToken(String token) {
        params.put("token", token);
        return this;
    }

    @Override
    protected BaseResponse parse(JSONObject json) {
        return new BaseResponse();
    }
}
