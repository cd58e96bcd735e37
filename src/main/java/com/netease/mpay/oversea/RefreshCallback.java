/*
 * Receives a refresh's user, a failure, or a report that the user was logged out.
 */
package com.netease.mpay.oversea;

public interface RefreshCallback {
    void onSuccess(User user);

    void onFailure();

    void onLogout();
}
