package com.netease.environment.config;

import org.json.JSONObject;

/**
 * The game's review rules as the rules server gave them: "normalize" (review the NFKC form of a
 * text), "replace" (the text a hit run becomes) and the rule lists (see RegexGetter).
 */
public class SdkData {

    /**
     * Volatile, because the rules are set once they arrive and are read from any review thread.
     */
    private static volatile JSONObject sRules;

    public static void setRules(JSONObject rules) {
        sRules = rules;
    }

    /** Null until the rules are fetched. */
    public static JSONObject getRules() {
        return sRules;
    }

    public static boolean getNormalize() {
        // Read into a local once, so a setRules on another thread cannot swap the object between
        // the null check and the read.
        JSONObject rules = sRules;
        return rules != null && rules.optBoolean("normalize", false);
    }

    public static String getReplaceData() {
        JSONObject rules = sRules;
        // "*" is used both before the rules arrive and when they name no replacement.
        return rules == null ? "*" : rules.optString("replace", "*");
    }
}
