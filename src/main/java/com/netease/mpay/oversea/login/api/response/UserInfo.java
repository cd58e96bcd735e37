package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;

/** The account a login ended with, as the account server answered it. */
public class UserInfo {
    public String uid;
    public String token;
    public AccountType accountType;
    public final AccountInfo account;

    public UserInfo(AccountInfo account) {
        this.account = account;
        this.uid = account.userId;
        this.token = account.token;
        this.accountType = account.accountType;
    }
}
