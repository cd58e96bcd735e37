package com.netease.mpay.oversea.bind.account;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.viewmodel.Event;

/**
 * A page asks the user centre to sign in with an account type: code 27 bind, 28 switch, 30 a new
 * game (targetType, or none: the user centre again).
 */
public class AccountActionEvent extends Event {
    /**
     * One of 27, 28 or 30 as listed above; nothing here checks it.
     */
    private final int code;
    private final AccountType accountType;
    private final AccountType targetType;
    private final TransmissionData.LoginData loginData;

    /**
     * targetType may be null: then no new game is opened and the user centre comes back.
     */
    public AccountActionEvent(int code, AccountType accountType, AccountType targetType, TransmissionData.LoginData loginData) {
        this.code = code;
        this.accountType = accountType;
        this.targetType = targetType;
        this.loginData = loginData;
    }

    public int getCode() {
        return code;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * False: after the sign-in the user centre opens again rather than a new game.
     */
    public boolean hasTarget() {
        return targetType != null;
    }

    public AccountType getTargetType() {
        return targetType;
    }

    public TransmissionData.LoginData getLoginData() {
        return loginData;
    }
}
