/*
 * Receives a failure code and message, or a date and region on success.
 */
package com.netease.mpay.oversea;

public interface OnLVUCallback {
    void onFailed(int code, String msg);

    void onSuccess(String date, String region);
}
