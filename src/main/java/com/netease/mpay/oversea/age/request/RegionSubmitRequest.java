/*
 * Sends the birth date and region entered in the age and region form for an account. The account's
 * id and token sign the "/region/submit" post. The answer is read as a LoginResult. The form is
 * filled once, in the constructor, from the AccountInfo given there.
 */
package com.netease.mpay.oversea.age.request;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.session.SdkContext;

import java.util.HashMap;
import java.util.Map;

/** Sends the account's birth date ("MM-yyyy") and region code (none: left out). */
public class RegionSubmitRequest extends NetRequest<LoginResult> {
    /**
     * Built once per request and posted unchanged by doInBackground.
     */
    private final Map<String, String> params = new HashMap<>();

    public RegionSubmitRequest(Activity activity, AccountInfo account, String regionCode, String date,
                               ResultCallback2<LoginResult> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "/region/submit", callback);
        params.put("user_id", account.userId);
        params.put("token", account.token);
        // A null regionCode is put as-is; how the post treats a null value decides whether
        // "region" is sent.
        params.put("region", regionCode);
        params.put("date", date);
    }

    @Override
    protected LoginResult doInBackground(RequestInfo info) throws ApiException {
        // The answer is parsed with the same reader used for sign-in answers.
        return LoginResult.fromJson(info.post("/region/submit", params));
    }
}
