/*
 * Told whether the feedback page opened (onSuccess) or could not open (onFailure).
 */
package com.netease.mpay.oversea;

public interface FeedbackCallback {
    void onSuccess();

    void onFailure();
}
