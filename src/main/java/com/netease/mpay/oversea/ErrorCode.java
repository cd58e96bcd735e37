package com.netease.mpay.oversea;

/** Codes the account screens answer with on their own (not from the server). */
public class ErrorCode {
    /** The flow needs a signed-in account and there is none. */
    public static final int ERR_REQUIRE_LOGIN = 1007;
    /** The code a flow the user closed answers with. */
    public static final int ERR_CLOSED = 10003;
}
