package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.model.LoginException;
import com.netease.mpay.oversea.network.ApiError;

/** The web verification a login waited on was not passed; error is that login's own. */
public class VerificationException extends LoginException {
    public VerificationException(ApiError error) {
        // The message is the error as code:message, e.g. "403:closed".
        super(error.toString());
    }
}
