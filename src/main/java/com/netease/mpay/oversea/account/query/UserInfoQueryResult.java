package com.netease.mpay.oversea.account.query;

import com.netease.mpay.oversea.data.model.AccountInfo;

/** The account the server answered for a query. */
public class UserInfoQueryResult {
    /**
     * Held as given, null included; getAccount returns the same object.
     */
    private final AccountInfo account;

    public UserInfoQueryResult(AccountInfo account) {
        this.account = account;
    }

    public AccountInfo getAccount() {
        return account;
    }
}
