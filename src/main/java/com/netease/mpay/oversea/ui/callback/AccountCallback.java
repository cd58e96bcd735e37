package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;

/**
 * The end of a sign-in or bind on the account server: the account, a failure to reach the server,
 * or its refusal. A failure hook not overridden hands the error to onError(ApiError).
 */
public interface AccountCallback {
    void onSuccess(String userId, UserInfo userInfo, boolean badThirdToken);

    /** The server refused the login. */
    void onError(ApiError e);

    /** The server refused the bind (the account is bound elsewhere, or already bound). */
    default void onBindError(ApiError error) {
        // Unless overridden, a bind refusal looks the same as a login refusal.
        onError(error);
    }

    /**
     * reason is dropped; only the error goes on.
     */
    default void onFailed(int reason, ApiError error) {
        onError(error);
    }

    /** The server could not be reached. */
    default void onFailure(ApiError e) {
        onError(e);
    }

    /** The server refused for the given account type. */
    default void onError(int type, ApiError e) {
        onError(e);
    }
}
