package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountType;

/** The account a bind was made on, and the type bound. */
public class UserInfo {
    public AccountType accountType;
}
