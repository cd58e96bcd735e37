package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** The profile (user id) of the account a token signs in. */
public class ProfileRequest extends ApiRequest<ProfileResponse> {
    public ProfileRequest(String baseUrl, String sessionId, String token) {
        super(baseUrl, sessionId, "/hydra/profile");
        params.put("token", token);
    }

    @Override
    protected ProfileResponse parse(JSONObject json) {
        ProfileResponse response = new ProfileResponse();
        // Empty when the answer has no userId, as on a refusal; check success first.
        response.userId = json.optString("userId");
        return response;
    }
}
