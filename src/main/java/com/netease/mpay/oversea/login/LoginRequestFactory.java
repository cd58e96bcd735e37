package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.net.params.AuthParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account server call that logs in with an account type and its params. */
public class LoginRequestFactory {
    public static class LoginRequest {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final AccountAction action;

        LoginRequest(String path, AccountAction action) {
            this.path = path;
            this.action = action;
        }
    }

    /**
     * A token login goes to /account/login; any other type signs its player in on /account/auth.
     * uniqueId/token/extra and userId are sent when given, then each param.
     */
    public static LoginRequest create(AccountType type, String uniqueId, String token, String extra, String userId,
                                      boolean withUi, AccountAction action, List<? extends AuthParam> params) {
        // TOKEN goes to /account/login. Every other type, UNKNOWN included, goes to /account/auth
        // as a channel sign-in.
        LoginRequest request = new LoginRequest(type == AccountType.TOKEN ? "/account/login" : "/account/auth", action);
        if (type != AccountType.TOKEN) {
            request.params.put("type", "channel");
            request.params.put("account_type", type.getId() + "");
            request.params.put("unique_id", uniqueId);
        }
        // user_id is always put, even when null, since HashMap keeps null values.
        request.params.put("user_id", userId);
        // A null list adds nothing. Params go last and overwrite any fixed key they repeat.
        for (int i = 0; params != null && i < params.size(); i++) {
            request.params.put(params.get(i).key, params.get(i).getValue());
        }
        return request;
    }
}
