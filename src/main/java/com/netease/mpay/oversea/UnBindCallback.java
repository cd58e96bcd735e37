/*
 * Callbacks for the outcome of unbinding an account type.
 */
package com.netease.mpay.oversea;

public interface UnBindCallback {
    void onSuccess(User user);

    void onFailure(int code, String msg);

    void onLogout();
}
