/*
 * Builds the call to /email/password/set, sending the new password, the verify_token from a reset
 * code check and the action name. The base class posts it and reads any token from the answer.
 */
package com.netease.mpay.oversea.login.request;

import android.app.Activity;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.login.email.EmailRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.result.LoginResult;

/** Sets the password of the email account a verified reset code (verifyToken) stands for. */
public class PasswordRequest extends EmailRequest {
    public PasswordRequest(Activity activity, String password, String verifyToken, AccountAction action, RequestCallback<LoginResult> callback) {
        super(activity, null, "/email/password/set", callback);
        params.put("password", password);
        params.put("verify_token", verifyToken);
        params.put("action", action.name());
    }

    /**
     * Changes nothing and returns the same request, so it can sit in a chain.
     */
    public PasswordRequest asSetPassword() {
        return this;
    }
}
