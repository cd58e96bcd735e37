/*
 * Posts the stored account's id and userId to /hydra/social/bind with a social type and id.
 * withFacebook and withGoogle write the same two params, so whichever is called later wins.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** Binds a Facebook or Google id to the stored account (id, userId). */
public class SocialBindRequest extends ApiRequest<SocialBindResponse> {
    public SocialBindRequest(String baseUrl, String sessionId, String id, String userId) {
        super(baseUrl, sessionId, "/hydra/social/bind");
        params.put("id", id);
        params.put("userId", userId);
    }

    public SocialBindRequest withFacebook(String id) {
        params.put("type", "facebook");
        params.put("socialId", id);
        return this;
    }

    public SocialBindRequest withGoogle(String id) {
        params.put("type", "google");
        params.put("socialId", id);
        return this;
    }

    @Override
    protected SocialBindResponse parse(JSONObject json) {
        return new SocialBindResponse(json);
    }
}
