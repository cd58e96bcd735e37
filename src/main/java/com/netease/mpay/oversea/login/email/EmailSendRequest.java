/*
 * Builds the code-sending call to /email/code/send. The constructor sets the email, the action
 * name and a mode chosen by reset. The chained setters then overwrite the mode or add the user id
 * and token, each returning the same request. params is a map, so the last mode set is the one
 * sent.
 */
package com.netease.mpay.oversea.login.email;

import android.app.Activity;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.result.LoginResult;

/**
 * Has the server mail a code to email, for a mode: reset (password), login, register; in a bind
 * the signed-in account (user id, token) goes with it.
 */
public class EmailSendRequest extends EmailRequest {
    public EmailSendRequest(Activity activity, String email, AccountAction action, boolean reset, RequestCallback<LoginResult> callback) {
        super(activity, null, "/email/code/send", callback);
        params.put("email", email);
        params.put("action", action.name());
        // reset true gives "reset" and false gives "login"; only asRegister sets "register".
        params.put("mode", reset ? "reset" : "login");
    }

    public EmailSendRequest asPasswordReset() {
        params.put("mode", "reset");
        return this;
    }

    public EmailSendRequest asLogin() {
        params.put("mode", "login");
        return this;
    }

    public EmailSendRequest setLoginMode() {
        return asLogin();
    }

    public EmailSendRequest asRegister() {
        params.put("mode", "register");
        return this;
    }

    public EmailSendRequest setCredentials(String userId, String token) {
        params.put("user_id", userId);
        params.put("token", token);
        return this;
    }

    /**
     * Same as setCredentials under another name.
     */
    public EmailSendRequest withAccount(String userId, String token) {
        return setCredentials(userId, token);
    }
}
