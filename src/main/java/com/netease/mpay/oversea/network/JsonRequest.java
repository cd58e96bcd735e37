/*
 * Posts params to path and hands the parsed JSON answer to the callback unchanged. A nonzero code
 * or a network failure still reaches onFailed, because post throws before it returns.
 */
package com.netease.mpay.oversea.network;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;

/** A call to the account server whose whole JSON answer is the result. */
public class JsonRequest extends NetRequest<JSONObject> {
    private final String path;
    private final Map<String, String> params;

    public JsonRequest(Activity activity, String gameId, String path, Map<String, String> params,
                       RequestCallback<JSONObject> callback) {
        super(activity, gameId, path, callback);
        this.path = path;
        this.params = params;
    }

    @Override
    protected JSONObject doInBackground(RequestInfo info) throws ApiException {
        return info.post(path, params);
    }
}
