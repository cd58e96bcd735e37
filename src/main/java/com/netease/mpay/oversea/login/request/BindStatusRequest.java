/*
 * Asks /account/bind_status about the account's bindings and turns the JSON answer into a
 * BindStatus. Each "bound" entry maps its type to its value, and the type is also added to the
 * verified set when "verified" is true. Each "unbound" id maps to an empty string. Only user_id
 * and token are put into the posted params.
 */
package com.netease.mpay.oversea.login.request;

import android.app.Activity;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.core.info.bind.BindStatus;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Which types the account is bound to ("bound": [{"type", "value", "verified"}]) and which it may
 * still bind ("unbound": [type...]).
 */
public class BindStatusRequest extends NetRequest<BindStatus> {
    private final Map<String, String> params = new HashMap<>();

    public BindStatusRequest(Activity activity, String gameId, AccountAction action, String userId, String token,
                             AccountType type, boolean silent, RequestCallback<BindStatus> callback) {
        super(activity, gameId, "/account/bind_status", callback);
        params.put("user_id", userId);
        params.put("token", token);
    }

    public BindStatusRequest(Activity activity, String gameId, AccountAction action, String accountId, String accountKey,
                             String token, boolean silent, RequestCallback<BindStatus> callback) {
        // Delegates to the first constructor, with accountId as the user id and
        // AccountType.UNKNOWN as the type.
        this(activity, gameId, action, accountId, token, AccountType.UNKNOWN, silent, callback);
    }

    @Override
    protected BindStatus doInBackground(RequestInfo info) throws ApiException {
        JSONObject json = info.post("/account/bind_status", params);
        BindStatus status = new BindStatus();
        JSONArray bound = json.optJSONArray("bound");
        // The null check sits in the loop condition, so a missing "bound" array leaves that part
        // of the status empty instead of failing.
        for (int i = 0; bound != null && i < bound.length(); i++) {
            JSONObject item = bound.optJSONObject(i);
            // A missing "type" reads as 0 before AccountType.fromId maps it.
            AccountType type = AccountType.fromId(item.optInt("type"));
            status.bound.put(type, item.optString("value"));
            if (item.optBoolean("verified")) {
                status.verified.add(type);
            }
        }
        JSONArray unbound = json.optJSONArray("unbound");
        // A missing "unbound" array is skipped the same way as "bound".
        for (int i = 0; unbound != null && i < unbound.length(); i++) {
            // The answer gives only ids for unbound types, so each is stored with an empty value.
            status.unbound.put(AccountType.fromId(unbound.optInt(i)), "");
        }
        return status;
    }
}
