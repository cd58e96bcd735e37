package com.netease.mpay.oversea.login.email;

import android.app.Activity;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.result.LoginResult;

/**
 * Checks the code mailed to email. For a reset the answer's token lets the password be set; with
 * a password the account is made (register) or its sign-in checked; in a bind the signed-in
 * account (user id, token) goes with it.
 */
public class EmailCodeVerifyTask extends EmailRequest {
    public EmailCodeVerifyTask(Activity activity, String email, String code, AccountAction action, RequestCallback<LoginResult> callback) {
        // A null gameId makes EmailRequest use the SDK context's game id.
        super(activity, null, "/email/code/verify", callback);
        params.put("email", email);
        params.put("code", code);
        params.put("action", action.name());
        // Every check starts in login mode; asPasswordReset switches it to reset.
        params.put("mode", "login");
    }

    public EmailCodeVerifyTask asPasswordReset() {
        params.put("mode", "reset");
        return this;
    }

    /**
     * Same as asPasswordReset.
     */
    public EmailCodeVerifyTask setPasswordResetMode() {
        return asPasswordReset();
    }

    public EmailCodeVerifyTask withPassword(String password) {
        params.put("password", password);
        return this;
    }

    /**
     * Same as withPassword.
     */
    public EmailCodeVerifyTask setPassword(String password) {
        return withPassword(password);
    }

    /**
     * Sent as user_id and token, for a bind.
     */
    public EmailCodeVerifyTask setCredentials(String userId, String token) {
        params.put("user_id", userId);
        params.put("token", token);
        return this;
    }
}
