package com.netease.mpay.oversea.core;

/** What an account flow is run for: a login, a query, a bind, a switch... */
public enum AccountAction {
    /**
     * Constant names are sent to the server as "action" (see core LoginRequestFactory), so
     * renaming one changes the request.
     */
    LOGIN, QUERY, AUTO_LOGIN, USER_CENTER, REFRESH, SWITCH_ACCOUNT, BIND_USER, LOGIN_BIND, QUICK_LOGIN_BIND,
    API_BIND, BIND_RESET_PWD, BIND_VERIFY_EMAIL, PAY_REGISTER_LVU;

    /** The flows that bind another sign-in to the account. */
    public static boolean isBindAction(AccountAction action) {
        // Unlike isBind, this leaves out BIND_RESET_PWD.
        return action == BIND_USER || action == LOGIN_BIND || action == QUICK_LOGIN_BIND || action == API_BIND;
    }

    /** A flow a guest starts from the login (quick login, then bind). */
    public static boolean isGuestAction(AccountAction action) {
        // QUICK_LOGIN_BIND is the only action for isGuestAction, isBackDisabled and
        // usesNamedAccount. Changing one of these means checking the other two.
        return action == QUICK_LOGIN_BIND;
    }

    /** Flows of the user centre (its email pages) rather than of a sign-in screen. */
    public static boolean isSessionFlow(AccountAction action) {
        return action == USER_CENTER || action == SWITCH_ACCOUNT || action == BIND_USER || action == BIND_RESET_PWD
                || action == BIND_VERIFY_EMAIL;
    }

    /** Flows that bind an account to the signed-in one. */
    public static boolean isBind(AccountAction action) {
        return action == BIND_USER || action == LOGIN_BIND || action == QUICK_LOGIN_BIND || action == API_BIND
                || action == BIND_RESET_PWD;
    }

    /**
     * The bind flows other than BIND_RESET_PWD: the same four actions as isBindAction.
     */
    public static boolean isAccountFlow(AccountAction action) {
        return isBind(action) && action != BIND_RESET_PWD;
    }

    /** Verifying the bound email only asks the user to confirm; nothing signs in. */
    public static boolean needsConfirm(AccountAction action) {
        return action == BIND_VERIFY_EMAIL;
    }

    /** A bind the login asks for: the user cannot go back from it. */
    public static boolean isBackDisabled(AccountAction action) {
        return action == QUICK_LOGIN_BIND;
    }

    /** Binds to an account picked by name from the ones signed in before, not the current one. */
    public static boolean usesNamedAccount(AccountAction action) {
        return action == QUICK_LOGIN_BIND;
    }
}
