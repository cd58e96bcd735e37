package com.netease.mpay.oversea.net.params;

/** One named value a sign-in request sends to the account server. */
public abstract class AuthParam {
    public final String key;

    protected AuthParam(String key) {
        this.key = key;
    }

    /**
     * The value sent under key; subclasses decide how it is made.
     */
    public abstract String getValue();
}
