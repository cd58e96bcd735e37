package com.netease.mpay.oversea.login.account.api;

import android.app.Activity;

import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of LoginManager to the account server: a form POST of params (plus the session id) to
 * baseUrl + path. A server refusal is kept in the response (success false, code, message) for
 * LoginManager to read; only a failed connection throws.
 */
public abstract class ApiRequest<R extends BaseResponse> {
    private final String baseUrl;
    private final String path;
    protected final Map<String, String> params = new HashMap<>();

    protected ApiRequest(String baseUrl, String sessionId, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
        params.put("session_id", sessionId);
    }

    protected abstract R parse(JSONObject json);

    /**
     * Throws only for ERR_NETWORK. Any other ApiException becomes an answer holding its code and
     * message, which parse then reads like a server answer.
     */
    public R execute(Activity activity) throws ApiException {
        JSONObject json;
        try {
            json = new NetRequest.RequestInfo(baseUrl, SdkContext.getInstance().getGameId()).post(path, params);
        } catch (ApiException e) {
            ApiError error = e.getError();
            if (error.code == NetRequest.ERR_NETWORK) {
                throw e;
            }
            json = new JSONObject();
            try {
                json.put("code", error.code).put("message", error.message);
            } catch (Exception ignored) {
            }
        }
        // parse runs first, so it cannot see code, success or message; they are set from the same
        // json afterwards.
        R response = parse(json);
        // An answer with no code reads as 0, which counts as success.
        response.code = json.optInt("code");
        response.success = response.code == 0;
        response.message = json.optString("message");
        return response;
    }
}
