package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.network.ApiError;

/** The end of a sign-in or bind on the account server. */
public interface AccountCallback {
    void onSuccess(String account, UserInfo userInfo, boolean isHydra);

    /** The server refused the bind (the account is bound elsewhere, or already bound). */
    void onBindError(ApiError error);

    void onFailed(int reason, ApiError error);

    void onError(ApiError error);
}
