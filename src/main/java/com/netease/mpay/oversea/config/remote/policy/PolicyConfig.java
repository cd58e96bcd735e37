package com.netease.mpay.oversea.config.remote.policy;

import org.json.JSONObject;

/**
 * The two policies a form is agreed under: the email pages name them first and second, the age
 * and region form emailPolicy and privacyPolicy ("policy": {"email": {text, url}, "privacy": {...}}).
 */
public class PolicyConfig {
    public PolicyItem first;
    public PolicyItem second;
    public PolicyItem emailPolicy;
    public PolicyItem privacyPolicy;

    public static PolicyConfig fromJson(JSONObject json) {
        // A missing policy object gives null, not an empty config.
        if (json == null) {
            return null;
        }
        PolicyConfig config = new PolicyConfig();
        // first and emailPolicy are the same object, as are second and privacyPolicy, so a change
        // through one name shows through the other.
        config.emailPolicy = config.first = item(json.optJSONObject("email"));
        config.privacyPolicy = config.second = item(json.optJSONObject("privacy"));
        return config;
    }

    private static PolicyItem item(JSONObject json) {
        // A missing entry stays null. A present one gets empty strings for an absent text or url.
        if (json == null) {
            return null;
        }
        PolicyItem item = new PolicyItem();
        item.text = json.optString("text");
        item.url = json.optString("url");
        return item;
    }
}
