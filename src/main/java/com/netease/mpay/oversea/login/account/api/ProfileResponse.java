/*
 * The user id ProfileRequest reads from a /hydra/profile answer; it is empty when absent.
 */
package com.netease.mpay.oversea.login.account.api;

public class ProfileResponse extends BaseResponse {
    public String userId;
}
