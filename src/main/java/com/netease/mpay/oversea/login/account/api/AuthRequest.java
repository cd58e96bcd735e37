/*
 * Builds a sign-in call to /hydra/auth whose type, id and secret params come from one with*
 * method. All of them write the same three keys, so a second with* call overwrites the first.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Signs in with one credential: user (email + password), email (email + code) or a device id. */
public class AuthRequest extends ApiRequest<AuthResponse> {
    public AuthRequest(String baseUrl, String sessionId) {
        super(baseUrl, sessionId, "/hydra/auth");
    }

    private AuthRequest with(String type, String id, String secret) {
        params.put("type", type);
        params.put("id", id);
        params.put("secret", secret);
        return this;
    }

    public AuthRequest withUser(String email, String password) {
        return with("user", email, password);
    }

    public AuthRequest withEmail(String email, String code) {
        return with("email", email, code);
    }

    /**
     * A guest sign-in sends the device id as the id and a null secret.
     */
    public AuthRequest withGuest(String deviceId) {
        return with("uuid", deviceId, null);
    }

    public AuthRequest withFacebook(String id) {
        return with("facebook", id, null);
    }

    public AuthRequest withGoogle(String id) {
        return with("google", id, null);
    }

    @Override
    protected AuthResponse parse(JSONObject json) {
        return new AuthResponse(json);
    }
}
