/*
 * Base for the email code and password calls. Subclasses fill params in their constructors or
 * chained setters, and doInBackground posts them to the path given at construction. Only the token
 * is read from the answer.
 */
package com.netease.mpay.oversea.login.email;

import android.app.Activity;

import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.session.SdkContext;

import java.util.HashMap;
import java.util.Map;

/** An email code or password call to the account server; its answer may carry a token. */
public class EmailRequest extends NetRequest<LoginResult> {
    private final String path;
    protected final Map<String, String> params = new HashMap<>();

    protected EmailRequest(Activity activity, String gameId, String path, RequestCallback<LoginResult> callback) {
        // A null gameId falls back to the game held by the SDK context; EmailCodeVerifyTask,
        // EmailSendRequest and PasswordRequest all pass null.
        super(activity, gameId == null ? SdkContext.getInstance().getGameId() : gameId, path, callback);
        this.path = path;
    }

    @Override
    protected LoginResult doInBackground(RequestInfo info) throws ApiException {
        return LoginResult.fromJson(info.post(path, params));
    }
}
