/*
 * Holds a feedback call's result: code 0 means success (isOK), and any other code is an error with
 * its message.
 */
package com.netease.mpay.oversea;

public class MpayFeedbackResult {
    private final int code;
    private final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isOK() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
