package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** A signed-in account: its id and the credential (type, authId, token) it signed in with. */
public class AuthResponse extends BaseResponse {
    public String accountId;
    public String authId;
    public String token;
    public String type;

    public AuthResponse() {
    }

    /**
     * Absent fields read as empty strings, as on a refusal answer; the no-arg constructor leaves
     * them null.
     */
    AuthResponse(JSONObject json) {
        accountId = json.optString("accountId");
        authId = json.optString("authId");
        token = json.optString("token");
        type = json.optString("type");
    }
}
