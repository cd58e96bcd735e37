package com.netease.mpay.oversea.thirdapi;

import java.util.Set;

/** How a sign-in flow ends: with the account's id and token (or password), failed, or cancelled. */
public interface ThirdApiConfig {
    /**
     * The same three ends as ThirdLoginBase.Callback, with id for uniqueId.
     */
    void onSuccess(String id, String token, Set<String> scopes);

    void onFailed(int code, String message);

    void onCancel();
}
