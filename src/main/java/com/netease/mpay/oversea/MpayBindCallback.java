/*
 * Receives a bind's result: the bound user, a failure code and message, or a logout.
 */
package com.netease.mpay.oversea;

public interface MpayBindCallback {
    void onBindSuccess(User user);

    void onFailure(int code, String msg);

    void onUserLogout();
}
