package com.netease.mpay.oversea.network;

/** An error from the account server (its code and message) or from the SDK itself. */
public class ApiError {
    public int code;
    public String message;

    public ApiError() {
        this(-1, "");
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
