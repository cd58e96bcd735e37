/*
 * Receives a login outcome: a VerifyResult, or an error code and message.
 */
package com.netease.mpay.oversea.login.account;

public interface LoginCallback {
    void onSuccess(VerifyResult account);

    void onFailed(int error, String message);
}
