package com.netease.environment.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Result strings of the review SDK: {"code":..., "message":..., "regexIds":..., "tag":...}. The
 * message is the masked text for code 206; regexIds is "-1" when no rule is named.
 */
public class JsonUtils {

    /**
     * regexIds goes out as a plain string, e.g. "-1" when no rule is named.
     */
    public static String getResultJsonString(int code, String message, String regexIds, String tag) {
        return result(code, message, regexIds, tag);
    }

    /**
     * The ids go out as a JSON array, e.g. ["12","40"].
     */
    public static String getResultJsonString(int code, String message, List<String> regexIds, String tag) {
        return result(code, message, new JSONArray(regexIds), tag);
    }

    /**
     * Code 100 with the exception's text; String.valueOf turns a null exception into "null".
     */
    public static String getExceptionJsonString(Exception e, String tag) {
        return result(100, String.valueOf(e), "-1", tag);
    }

    /**
     * JSONObject.put drops a null value, so a null message or tag leaves that key out.
     */
    private static String result(int code, String message, Object regexIds, String tag) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("regexIds", regexIds)
                    .put("tag", tag).toString();
        } catch (Exception e) {
            // Fallback, so callers still get parseable JSON carrying a code.
            return "{\"code\":100}";
        }
    }
}
