/*
 * Posts the mailed code to /hydra/password/reset and reads the answer with
 * PasswordChangeRequest.read, so both calls give the same PasswordResponse fields.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Resets a password with the code the server mailed. */
public class PasswordResetRequest extends ApiRequest<PasswordResponse> {
    public PasswordResetRequest(String baseUrl, String sessionId, String code) {
        super(baseUrl, sessionId, "/hydra/password/reset");
        params.put("code", code);
    }

    @Override
    protected PasswordResponse parse(JSONObject json) {
        return PasswordChangeRequest.read(json);
    }
}
