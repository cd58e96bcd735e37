package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Has the server mail the account (id, userId) a new code. */
public class SessionRefreshRequest extends ApiRequest<BaseResponse> {
    public SessionRefreshRequest(String baseUrl, String sessionId, String id, String userId) {
        super(baseUrl, sessionId, "/hydra/session/refresh");
        params.put("id", id);
        params.put("userId", userId);
    }

    @Override
    protected BaseResponse parse(JSONObject json) {
        // Only success, code and message matter; ApiRequest fills them in after this.
        return new BaseResponse();
    }
}
