package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;

/** The answer of an account request: the account, a failure to reach the server, or its refusal. */
public interface AccountCallback {
    void onSuccess(String userId, UserInfo userInfo, boolean badThirdToken);

    /** The server could not be reached. */
    void onFailure(ApiError e);

    /** The server refused for the given account type. */
    void onError(int type, ApiError e);

    /** The server refused the login. */
    void onError(ApiError e);
}
