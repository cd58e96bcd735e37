package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;

/** The account a login or bind ended with, as the account server answered it (a bind: the type bound). */
public class UserInfo {
    public String uid;
    public String userId;
    public String token;
    public AccountType accountType;
    public AccountInfo account;

    /**
     * Leaves every field null for the caller to fill.
     */
    public UserInfo() {
    }

    /**
     * account must not be null; its user id, token and type are read into the fields.
     */
    public UserInfo(AccountInfo account) {
        this.account = account;
        // uid and userId both take the account's user id.
        this.uid = this.userId = account.userId;
        this.token = account.token;
        this.accountType = account.accountType;
    }

    public static UserInfo of(AccountInfo account) {
        return new UserInfo(account);
    }
}
