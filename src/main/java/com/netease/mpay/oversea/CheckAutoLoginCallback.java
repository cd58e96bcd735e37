/*
 * Receives whether the account SDK should sign the user in automatically.
 */
package com.netease.mpay.oversea;

public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean ret);
}
