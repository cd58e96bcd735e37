package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.InitResult;

import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The local account store of one game: the signed-in account with its token, and what is kept
 * across starts (first login, permission asked, last login type).
 */
public class AccountInfoLoader {
    private final SharedPreferences prefs;
    private final String gameId;

    public AccountInfoLoader(Context context, String gameId) {
        this.gameId = gameId;
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_oversea_" + gameId, Context.MODE_PRIVATE);
    }

    public InitInfo initInfo() {
        return new InitInfo();
    }

    public AccountStore accountInfo() {
        return new AccountStore();
    }

    public AccountStore fromLocal() {
        return new AccountStore();
    }

    public ServerQuery fromServer() {
        return new ServerQuery();
    }

    /** The account as the server knows it now; blocks, so off the UI thread where it can be. */
    public class ServerQuery {
        /** The stored account when it is accountId's and the server still takes its token, else null. */
        public UserInfoQueryResult load(String accountId) {
            AccountInfo stored = new AccountStore().load();
            if (stored == null || !stored.userId.equals(accountId)) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            params.put("user_id", stored.userId);
            params.put("token", stored.token);
            try {
                JSONObject answer = new NetRequest.RequestInfo(SdkContext.getSettings().host, gameId).post("/account/login", params);
                return new UserInfoQueryResult(AccountInfo.fromJson(answer));
            } catch (ApiException e) {
                return null;
            }
        }
    }

    public class InitInfo {
        public InitResult read() {
            InitResult result = new InitResult();
            result.isFirstLogin = prefs.getBoolean("first_login", true);
            result.hasRequestPermission = prefs.getBoolean("request_permission", false);
            result.lastLoginType = prefs.getInt("last_login_type", 0);
            result.lastUid = prefs.getString("last_uid", null);
            return result;
        }
    }

    public class AccountStore {
        /** The stored account, or null when none is signed in. */
        public AccountInfo load() {
            String raw = prefs.getString("account", null);
            if (raw == null) {
                return null;
            }
            try {
                return AccountInfo.fromJson(new JSONObject(raw));
            } catch (Exception e) {
                return null;
            }
        }

        /** Keeps the account as the signed-in one and its type as the last login type. */
        public void save(AccountInfo account) {
            prefs.edit().putString("account", account.toJson().toString())
                    .putInt("last_login_type", account.accountType.getId()).putString("last_uid", account.userId)
                    .putBoolean("first_login", false).apply();
        }

        public void clear() {
            prefs.edit().remove("account").apply();
        }
    }
}
