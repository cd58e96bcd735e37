package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;

/** The account a server answer signs in (an account switch names it). */
public class UserInfo {
    public String userId;
    public String token;
    public AccountType accountType = AccountType.UNKNOWN;

    public static UserInfo of(AccountInfo account) {
        UserInfo user = new UserInfo();
        user.userId = account.userId;
        user.token = account.token;
        user.accountType = account.accountType;
        return user;
    }
}
