package com.netease.mpay.oversea.thirdapi;

/** A sign-in service's failure: its own code and message. */
public class LoginError {
    /**
     * The code is the service's own; both fields stay public and settable.
     */
    public int code;
    public String message;

    public LoginError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
