/*
 * Receives a login flow's outcome: success, the dialog ending with or without a user, failure with
 * a minor status, or logout.
 */
package com.netease.mpay.oversea;

public interface MpayLoginCallback {
    void onLoginSuccess(User user);

    void onDialogFinish(User user);

    void onFailure(int code, String msg, int minorStatus);

    void onUserLogout();
}
