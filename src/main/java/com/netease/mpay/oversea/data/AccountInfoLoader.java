package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.widget.log.DebugLog;
import com.netease.mpay.oversea.data.model.InitResult;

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

    public AccountStore load() {
        return new AccountStore();
    }

    public ServerQuery fromServer() {
        return new ServerQuery();
    }

    /** The account as the server has it now, asked with the stored token (blocks; not on a page's thread). */
    public class ServerQuery {
        public UserInfoQueryResult load(final String userId) {
            final AccountInfo stored = new AccountStore().load();
            if (stored == null || userId == null || !userId.equals(stored.userId)) {
                return null;
            }
            final AccountInfo[] result = new AccountInfo[1];
            Thread request = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", stored.userId);
                    params.put("token", stored.token);
                    try {
                        result[0] = AccountInfo.fromJson(new NetRequest.RequestInfo(SdkContext.getSettings().host, gameId)
                                .post("/account/login", params));
                    } catch (ApiException e) {
                        DebugLog.log("account " + userId + ": " + e.getError());
                    }
                }
            });
            request.start();
            try {
                request.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result[0] == null ? null : new UserInfoQueryResult(result[0]);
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

        public AccountInfo getResult() {
            return load();
        }

        public void clear() {
            prefs.edit().remove("account").apply();
        }
    }
}
