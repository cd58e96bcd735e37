package com.netease.mpay.oversea.login.account.api;

/** What every account server answer holds. */
public class BaseResponse {
    /**
     * ApiRequest sets success true exactly when code is 0.
     */
    public boolean success;
    public int code;
    public String message;
}
