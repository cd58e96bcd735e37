package com.netease.mpay.oversea.account.query;

import android.content.Context;

import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.account.VerifyResult;

/** Looks up the stored account's email check. */
public class UserInfoQuery {
    private final AccountInfoLoader loader;

    /**
     * Private; instances come only from create.
     */
    private UserInfoQuery(Context context, String gameId) {
        loader = new AccountInfoLoader(context, gameId);
    }

    public static UserInfoQuery create(Context context, String gameId) {
        return new UserInfoQuery(context, gameId);
    }

    /** The email check of the stored account userId, or null when another (or none) is stored. */
    public VerifyResult query(String userId) {
        AccountInfo account = loader.fromLocal().load();
        // Only the one stored account can answer; a null or different userId gets null, not an
        // empty result.
        if (account == null || userId == null || !userId.equals(account.userId)) {
            return null;
        }
        VerifyResult result = new VerifyResult();
        // Only the email is filled; the other VerifyResult fields keep their defaults.
        result.email = account.securityEmail;
        return result;
    }
}
