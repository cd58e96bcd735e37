package com.netease.mpay.oversea.network.result;

import com.netease.mpay.oversea.data.model.AccountInfo;

import org.json.JSONObject;

/** A successful answer of the account server, with the account it names. */
public class LoginResult {
    public final AccountInfo account;

    public LoginResult(JSONObject json) {
        account = AccountInfo.fromJson(json);
    }
}
