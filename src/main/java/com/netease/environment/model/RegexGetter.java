package com.netease.environment.model;

import android.content.Context;

import com.netease.environment.config.SdkData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The rules of the review the calling thread runs: the list named by its kind ("nickname" or
 * "words") in the game's rules, each {"id", "regex"} with, optionally, "channels" (the channels it
 * applies to) and "maxLevel" (it applies to speakers up to that level). Matching ignores case.
 */
public class RegexGetter {

    /**
     * Kept per thread, so concurrent reviews of different kinds, levels or channels never see each
     * other's scope. A thread that never called setScope reviews "words" with no level or channel.
     */
    private static final ThreadLocal<Object[]> sScope = new ThreadLocal<Object[]>() {
        @Override
        protected Object[] initialValue() {
            return new Object[]{"words", null, null};
        }
    };

    /** Sets the review the calling thread runs next; level and channel may be null. */
    public static void setScope(String kind, Integer level, String channel) {
        // Order is kind, level, channel; getReplacePatternMap reads and casts them by position.
        sScope.set(new Object[]{kind, level, channel});
    }

    public static Map<String, Pattern> getReplacePatternMap(Context context) {
        // A LinkedHashMap keeps the server's list order. A duplicate id keeps its first position
        // but takes the later regex.
        Map<String, Pattern> patterns = new LinkedHashMap<String, Pattern>();
        Object[] scope = sScope.get();
        JSONObject rules = SdkData.getRules();
        // With no rules yet, or no list of this kind, the map comes back empty.
        JSONArray list = rules == null ? null : rules.optJSONArray((String) scope[0]);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject rule = list.optJSONObject(i);
            JSONArray channels = rule.optJSONArray("channels");
            // A rule without "channels" applies to every channel. With no channel in scope, every
            // rule passes this test.
            boolean inChannel = channels == null || scope[2] == null;
            for (int j = 0; !inChannel && j < channels.length(); j++) {
                inChannel = channels.optString(j).equals(scope[2]);
            }
            // A rule applies to speakers at or below maxLevel; with no level in scope the level
            // test is skipped. For example, maxLevel 10 keeps the rule for level 10 and drops it
            // for level 11.
            if (!inChannel || (rule.has("maxLevel") && scope[1] != null && (Integer) scope[1] > rule.optInt("maxLevel"))) {
                continue;
            }
            // Patterns are compiled anew on every call, and a regex that does not compile throws
            // PatternSyntaxException out of this method.
            patterns.put(rule.optString("id"), Pattern.compile(rule.optString("regex"),
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }
        return patterns;
    }
}
