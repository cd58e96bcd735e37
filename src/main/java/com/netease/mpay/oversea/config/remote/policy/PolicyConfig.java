package com.netease.mpay.oversea.config.remote.policy;

import org.json.JSONObject;

/** The policies the server names ("policy": {"email": {text, url}, "privacy": {text, url}}). */
public class PolicyConfig {
    public PolicyItem emailPolicy;
    public PolicyItem privacyPolicy;

    public static PolicyConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PolicyConfig config = new PolicyConfig();
        config.emailPolicy = item(json.optJSONObject("email"));
        config.privacyPolicy = item(json.optJSONObject("privacy"));
        return config;
    }

    private static PolicyItem item(JSONObject json) {
        if (json == null) {
            return null;
        }
        PolicyItem item = new PolicyItem();
        item.text = json.optString("text");
        item.url = json.optString("url");
        return item;
    }
}
