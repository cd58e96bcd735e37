package com.netease.mpay.oversea.config.server.model;

import org.json.JSONObject;

/** A notice the bind centre shows above its lists ("bind_tips": {"text"}). */
public class AccountTips {
    public String text;

    public static AccountTips fromJson(JSONObject json) {
        // A missing object gives null. A missing text gives an empty string.
        if (json == null) {
            return null;
        }
        AccountTips tips = new AccountTips();
        tips.text = json.optString("text");
        return tips;
    }
}
