package com.netease.mpay.oversea.thirdapi;

/** Whether the Google sign-ins ask for the player's email: the account server does not use it. */
public class EmailScopeUtil {
    public static boolean shouldRequestEmail() {
        // Always false, so no Google sign-in asks for the email.
        return false;
    }
}
