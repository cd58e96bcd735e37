package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** An account after a password change: its name, display name, new token and profile. */
public class PasswordResponse extends BaseResponse {
    public String accountId;
    public String account;
    public String displayName;
    public String token;
    /**
     * null when the answer carries no profile object.
     */
    public JSONObject profile;
}
