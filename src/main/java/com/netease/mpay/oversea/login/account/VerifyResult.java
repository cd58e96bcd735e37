/*
 * Holds an email-service account and the credentials it has signed in with, keyed by sign-in type.
 * update records a new sign-in, making its credential the current one and storing it in the map,
 * while the setters fill in the name, profile and a new token. toJson and fromJson turn the whole
 * record into the JSON that AccountDatabase keeps in its data column and back again, and fromJson
 * restores the current credential from the map by loginType.
 */
package com.netease.mpay.oversea.login.account;

import com.netease.mpay.oversea.login.account.api.AuthResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An email-service account as signed in: its id and user id, the name and token it signs in with,
 * and the credential of each way (type) it has signed in.
 */
public class VerifyResult {
    public String id;
    public String userId;
    public String account;
    public String displayName;
    public String token;
    public String loginType;
    public String email;
    public String verifyToken;
    public boolean closable = true;
    public JSONObject profile;
    public Map<String, Credential> credentials = new HashMap<>();
    public Credential credential;

    public VerifyResult(AuthResponse response, String userId) {
        update(response, userId);
    }

    public VerifyResult() {
    }

    /** Takes the account and credential of a new sign-in; the account name stays. */
    public void update(AuthResponse response, String userId) {
        id = response.accountId;
        this.userId = userId;
        token = response.token;
        loginType = response.type;
        // credential and its map entry are the same object, so setToken's change to credential
        // also shows in credentials when the record is saved.
        credential = new Credential(response.accountId, response.token, response.type, response.authId);
        // A later sign-in of the same type replaces that type's credential; credentials of other
        // types stay.
        credentials.put(response.type, credential);
    }

    public void setAccountInfo(String account, String displayName) {
        this.account = account;
        // The account name is also taken as the email, which is the field
        // AccountDatabase.findByEmail matches on.
        this.email = account;
        this.displayName = displayName;
    }

    public void setToken(String token) {
        this.token = token;
        if (credential != null) {
            credential.token = token;
        }
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject creds = new JSONObject();
        for (Map.Entry<String, Credential> e : credentials.entrySet()) {
            creds.put(e.getKey(), e.getValue().toJson());
        }
        // org.json drops a key put with a null value, so unset fields are left out and fromJson
        // reads them back as null.
        return new JSONObject().put("id", id).put("userId", userId).put("account", account)
                .put("displayName", displayName).put("token", token).put("loginType", loginType)
                .put("email", email).put("closable", closable).put("profile", profile).put("credentials", creds);
    }

    public static VerifyResult fromJson(JSONObject json) throws JSONException {
        VerifyResult result = new VerifyResult();
        result.id = json.optString("id", null);
        result.userId = json.optString("userId", null);
        result.account = json.optString("account", null);
        result.displayName = json.optString("displayName", null);
        result.token = json.optString("token", null);
        result.loginType = json.optString("loginType", null);
        result.email = json.optString("email", null);
        result.closable = json.optBoolean("closable", true);
        result.profile = json.optJSONObject("profile");
        JSONObject creds = json.optJSONObject("credentials");
        // A missing credentials object leaves the map empty, and an entry that is not an object
        // throws JSONException.
        for (Iterator<String> it = creds == null ? null : creds.keys(); it != null && it.hasNext(); ) {
            String type = it.next();
            result.credentials.put(type, Credential.fromJson(creds.getJSONObject(type)));
        }
        // For example, loginType "email" with credentials for "email" and "uuid" makes the "email"
        // one current; a null or unknown loginType leaves credential null.
        result.credential = result.credentials.get(result.loginType);
        return result;
    }
}
