package com.netease.mpay.oversea.login.account;

/** What is known locally of an account's email check: its email and the token of a pending reset. */
public class VerifyResult {
    public String email;
    public String verifyToken;
    /** The bind flow is over (the user centre may just refresh). */
    public boolean closable = true;
}
