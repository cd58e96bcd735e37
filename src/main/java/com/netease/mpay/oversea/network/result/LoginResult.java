package com.netease.mpay.oversea.network.result;

import org.json.JSONObject;

/** The answer of an email code or password call: the token it hands out, if any. */
public class LoginResult {
    public String token;

    /**
     * token is null when the answer carries none, so check it before use.
     */
    public static LoginResult fromJson(JSONObject json) {
        LoginResult result = new LoginResult();
        result.token = json.optString("token", null);
        return result;
    }
}
