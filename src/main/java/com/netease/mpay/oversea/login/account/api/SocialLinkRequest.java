/*
 * Builds the social link call to /hydra/social/link. userId is set when the request is built, and
 * withToken adds the token and returns the same request, so the two can be chained.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Links a social sign-in token to the account of userId. */
public class SocialLinkRequest extends ApiRequest<BaseResponse> {
    public SocialLinkRequest(String baseUrl, String sessionId, String userId) {
        super(baseUrl, sessionId, "/hydra/social/link");
        params.put("userId", userId);
    }

    public SocialLinkRequest withToken(String token) {
        params.put("token", token);
        return this;
    }

    @Override
    protected BaseResponse parse(JSONObject json) {
        // Nothing from the JSON answer is kept, and a fresh BaseResponse is returned for every
        // answer.
        return new BaseResponse();
    }
}
