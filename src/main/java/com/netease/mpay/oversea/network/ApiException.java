/*
 * Carries an ApiError as an exception, with the error's "code:message" text as its message.
 */
package com.netease.mpay.oversea.network;

public class ApiException extends Exception {
    private final ApiError error;

    public ApiException(ApiError error) {
        super(error.toString());
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
