/*
 * Posts the account id (sent as code) and userId to /hydra/password/change, with an email added by
 * withEmail. The answer is read by read, which PasswordResetRequest shares.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Sets the password of the email account (code = the account id, userId) to the checked one. */
public class PasswordChangeRequest extends ApiRequest<PasswordResponse> {
    public PasswordChangeRequest(String baseUrl, String sessionId, String accountId, String userId) {
        super(baseUrl, sessionId, "/hydra/password/change");
        params.put("code", accountId);
        params.put("userId", userId);
    }

    public PasswordChangeRequest withEmail(String email) {
        params.put("email", email);
        return this;
    }

    /**
     * Missing string fields read as empty strings and a missing profile as null, as on a refused
     * call whose JSON holds only code and message.
     */
    static PasswordResponse read(JSONObject json) {
        PasswordResponse response = new PasswordResponse();
        response.accountId = json.optString("accountId");
        response.account = json.optString("account");
        response.displayName = json.optString("displayName");
        response.token = json.optString("token");
        response.profile = json.optJSONObject("profile");
        return response;
    }

    @Override
    protected PasswordResponse parse(JSONObject json) {
        return read(json);
    }
}
