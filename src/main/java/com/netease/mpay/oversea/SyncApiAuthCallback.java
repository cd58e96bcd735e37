/*
 * Receives a uid, credential and permission set on success, or a failure code.
 */
package com.netease.mpay.oversea;

import java.util.Set;

public interface SyncApiAuthCallback {
    void onSuccess(String uid, String credential, Set<String> permissions);

    void onFailure(int code);
}
