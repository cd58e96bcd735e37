/*
 * Holds one bound login credential (id, token, type, authId) and converts it to and from JSON
 * under the same four keys.
 */
package com.netease.mpay.oversea.login.account;

import org.json.JSONException;
import org.json.JSONObject;

public class Credential {

    public String type;
    public String id;
    public String token;
    public String authId;

    public Credential(String id, String token, String type, String authId) {
        this.id = id;
        this.token = token;
        this.type = type;
        this.authId = authId;
    }

    public static Credential fromJson(JSONObject json) throws JSONException {
        // optString yields an empty string for a missing key, so a field that was null when
        // written comes back as an empty string.
        return new Credential(json.optString("id"), json.optString("token"), json.optString("type"),
                json.optString("authId"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("token", this.token);
        json.put("type", this.type);
        json.put("authId", this.authId);
        return json;
    }
}
