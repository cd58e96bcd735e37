package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** The bindings of a signed-in credential, as the server lists them. */
public class BindingInfo extends BaseResponse {
    /**
     * null when the answer has no bindings object, as on a refusal.
     */
    public JSONObject bindings;
}
