/*
 * An event built from an ApiError: the error message becomes the account text, and loggedIn stays
 * false.
 */
package com.netease.mpay.oversea.viewmodel;

import com.netease.mpay.oversea.network.ApiError;

public class Session extends Event {
    private boolean loggedIn = false;
    private String account; //记录本次最近一次账号

    public Session(ApiError error) {
        super();

        account = error.message;
    }

    public String getAccount() {
        return account;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
