/*
 * Hands the social bind answer's JSON whole to AuthResponse.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

public class SocialBindResponse extends AuthResponse {
    SocialBindResponse(JSONObject json) {
        super(json);
    }
}
