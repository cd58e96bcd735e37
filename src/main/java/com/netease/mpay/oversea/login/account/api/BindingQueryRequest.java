/*
 * Asks /hydra/binding for the bindings of one credential, given by its authId and type, and reads
 * the bindings object from the answer; it is null when the answer has none, as on a refused call.
 */
package com.netease.mpay.oversea.login.account.api;

import org.json.JSONObject;

/** The bindings of the credential (authId, type). */
public class BindingQueryRequest extends ApiRequest<BindingInfo> {
    public BindingQueryRequest(String baseUrl, String sessionId, String authId, String type) {
        super(baseUrl, sessionId, "/hydra/binding");
        params.put("authId", authId);
        params.put("type", type);
    }

    @Override
    protected BindingInfo parse(JSONObject json) {
        BindingInfo info = new BindingInfo();
        info.bindings = json.optJSONObject("bindings");
        return info;
    }
}
