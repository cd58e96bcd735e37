package com.netease.mpay.oversea.core;

/** What an account flow is run for: a login, a query, a bind, a switch... */
public enum AccountAction {
    LOGIN, QUERY, AUTO_LOGIN, USER_CENTER, REFRESH, SWITCH_ACCOUNT, BIND_USER, LOGIN_BIND, QUICK_LOGIN_BIND,
    API_BIND, BIND_RESET_PWD, BIND_VERIFY_EMAIL, PAY_REGISTER_LVU;

    /** The flows that bind another sign-in to the account. */
    public static boolean isBindAction(AccountAction action) {
        return action == BIND_USER || action == LOGIN_BIND || action == QUICK_LOGIN_BIND || action == API_BIND;
    }

    /** A flow a guest starts from the login (quick login, then bind). */
    public static boolean isGuestAction(AccountAction action) {
        return action == QUICK_LOGIN_BIND;
    }
}
