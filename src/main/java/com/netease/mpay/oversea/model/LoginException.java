package com.netease.mpay.oversea.model;

/** A login step that could not go on. */
public class LoginException extends Exception {
    /**
     * message is what getMessage returns, e.g. an ApiError as code:message.
     */
    public LoginException(String message) {
        super(message);
    }
}
