/*
 * Posts an email and password to /hydra/email/bind and reads the answer as an AuthResponse, so a
 * success carries the new credential's account id, authId, token and type.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Makes an email + password credential, answering it signed in. */
public class EmailBindRequest extends ApiRequest<AuthResponse> {
    public EmailBindRequest(String baseUrl, String sessionId) {
        super(baseUrl, sessionId, "/hydra/email/bind");
    }

    public EmailBindRequest withEmail(String email, String password) {
        params.put("email", email);
        params.put("password", password);
        return this;
    }

    @Override
    protected AuthResponse parse(JSONObject json) {
        return new AuthResponse(json);
    }
}
