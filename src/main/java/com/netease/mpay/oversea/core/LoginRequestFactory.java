package com.netease.mpay.oversea.core;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.net.params.AuthParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds the form of a sign-in or bind of an account type on the account server. */
public class LoginRequestFactory {
    /**
     * userId/token = the signed-in account; bind = bind to it rather than sign in; params = what
     * the type signs in with (email, password...).
     */
    public static Map<String, String> createRequest(AccountType type, String deviceId, String userId, String token,
                                                    String accountId, boolean bind, AccountAction action, List<AuthParam> params) {
        // HashMap keeps null values, so a null userId, token or accountId goes into the form as
        // null.
        Map<String, String> form = new HashMap<>();
        form.put("account_type", String.valueOf(type.getId()));
        form.put("device_id", deviceId);
        form.put("user_id", userId);
        form.put("token", token);
        form.put("account_id", accountId);
        form.put("bind", String.valueOf(bind));
        // The enum constant's name is sent, e.g. "BIND_USER".
        form.put("action", action.name());
        // Params go in last, so a param keyed like a fixed field (user_id, token...) overwrites
        // it. params must not be null.
        for (AuthParam param : params) {
            form.put(param.key, param.getValue());
        }
        return form;
    }
}
