package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.api.response.UserInfo;

/** An account signed in (accountType) for the flow; targetType is the type it was bound to. */
public class LoginEvent extends ActionEvent {
    public final String message;
    public final UserInfo user;
    public final AccountType accountType;
    public AccountType targetType;

    public LoginEvent(AccountAction action, String message, UserInfo user) {
        super(EventType.LOGIN_SUCCESS, action);
        this.message = message;
        this.user = user;
        // A null user gives UNKNOWN.
        this.accountType = user == null ? AccountType.UNKNOWN : user.accountType;
        // Starts as the signed-in type. This is the only field that may be changed afterwards, to
        // set the bound type.
        this.targetType = accountType;
    }
}
