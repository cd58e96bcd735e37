package com.netease.mpay.oversea.network;

import com.netease.mpay.oversea.model.AlerterType;

/** An error from the account server (its code and message) or from the SDK itself. */
public class ApiError {
    public int code;
    public String message;
    /** How the error is shown to the player. */
    public AlerterType alerter = AlerterType.ALERTER;
    /** The web verification page the server asks the player to pass first (empty: none). */
    public String verifyUrl = "";

    /**
     * Code -1 with an empty message.
     */
    public ApiError() {
        this(-1, "");
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // e.g. code 403 with message closed gives "403:closed".
        return code + ":" + message;
    }
}
