/*
 * Removes one account type from an account. It posts the account id, the key passed as token and
 * the type's numeric id to "/account/unbind". It answers with the token returned by the server,
 * wrapped in an UnbindResult.
 */
package com.netease.mpay.oversea.bind.request;

import android.app.Activity;

import com.netease.mpay.oversea.bind.model.UnbindResult;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.request.RequestCallback;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;

import java.util.HashMap;
import java.util.Map;

/** Unbinds an account type from the account (accountKey: its token); answers the account's token. */
public class UnbindRequest extends NetRequest<UnbindResult> {
    private final Map<String, String> params = new HashMap<>();

    public UnbindRequest(Activity activity, String gameId, String accountId, String accountKey, AccountType type,
                         RequestCallback<UnbindResult> callback) {
        super(activity, gameId, "/account/unbind", callback);
        params.put("user_id", accountId);
        params.put("token", accountKey);
        // The server gets the type's id, not its enum name.
        params.put("account_type", String.valueOf(type.getId()));
    }

    @Override
    protected UnbindResult doInBackground(RequestInfo info) throws ApiException {
        // optString gives "" when the answer has no token, so the result is never null but may be
        // empty.
        return new UnbindResult(info.post("/account/unbind", params).optString("token"));
    }
}
