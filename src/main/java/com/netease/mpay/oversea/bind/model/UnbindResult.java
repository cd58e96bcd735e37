package com.netease.mpay.oversea.bind.model;

/** The account's token after an unbind. */
public class UnbindResult {
    private final String token;

    /**
     * Empty when the answer had no token, as optString gives.
     */
    public UnbindResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
