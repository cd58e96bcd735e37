package com.netease.mpay.oversea.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** An account as the account server describes it and as the local store keeps it. */
public class AccountInfo {
    public String userId;
    public String token;
    public String deviceId;
    public String securityEmail;
    public String accountName;
    public AccountType accountType = AccountType.UNKNOWN;
    public int[] boundTypes = new int[0];
    public int minorStatus;
    /** The same account id and credential under the bind centre's names. */
    public String accountId;
    public String uid;
    public String accountKey;
    /** The token the server gave after an unbind. */
    public String newToken;
    public String defaultTitle;
    public boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

    /** A signed-in account other types can be bound to. */
    public boolean isBindable() {
        // The token must be non-empty. fromJson gives "" for a missing token, which counts as not
        // bindable.
        return !blocked && token != null && !token.isEmpty();
    }

    /** Reads the account fields of a server answer or of a stored record. */
    public static AccountInfo fromJson(JSONObject json) {
        AccountInfo info = new AccountInfo();
        info.userId = json.optString("user_id");
        info.token = json.optString("token");
        info.deviceId = json.optString("device_id");
        info.securityEmail = json.optString("security_email");
        info.accountType = AccountType.fromId(json.optInt("account_type"));
        info.minorStatus = json.optInt("minor_status");
        // accountId and uid copy userId, and accountKey copies token. toJson does not write them;
        // they are rebuilt on every read.
        info.accountId = info.uid = info.userId;
        info.accountKey = info.token;
        info.blocked = json.optBoolean("blocked");
        // A missing title falls back to the user id.
        info.defaultTitle = json.optString("title", info.userId);
        JSONArray bound = json.optJSONArray("bound_types");
        // A missing bound_types gives an empty array, never null.
        info.boundTypes = new int[bound == null ? 0 : bound.length()];
        for (int i = 0; i < info.boundTypes.length; i++) {
            info.boundTypes[i] = bound.optInt(i);
        }
        return info;
    }

    /**
     * Writes only user_id, token, device_id, security_email, account_type, minor_status and
     * bound_types. Other fields take their fromJson defaults when the record is read back.
     * org.json's put drops a key whose value is null, so a null field reads back as "".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId).put("token", token).put("device_id", deviceId)
                    .put("security_email", securityEmail).put("account_type", accountType.getId())
                    .put("minor_status", minorStatus);
            JSONArray bound = new JSONArray();
            for (int type : boundTypes) {
                bound.put(type);
            }
            json.put("bound_types", bound);
        } catch (Exception ignored) {
        }
        return json;
    }
}
