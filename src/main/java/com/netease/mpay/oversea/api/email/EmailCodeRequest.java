package com.netease.mpay.oversea.api.email;

import android.app.Activity;

import com.netease.mpay.oversea.login.email.EmailRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.result.LoginResult;

/**
 * Has the server mail a code to the new security email of the signed-in account; the answer's
 * token lets its password be set.
 */
public class EmailCodeRequest extends EmailRequest {
    /**
     * Only user_id is sent until setParams adds the token and new email.
     */
    public EmailCodeRequest(Activity activity, String gameId, String userId, RequestCallback<LoginResult> callback) {
        super(activity, gameId, "/email/update/code", callback);
        params.put("user_id", userId);
    }

    /**
     * Overwrites user_id, so the id given here wins over the constructor's; returns this for
     * chaining.
     */
    public EmailCodeRequest setParams(String userId, String token, String email) {
        params.put("user_id", userId);
        params.put("token", token);
        params.put("email", email);
        return this;
    }
}
