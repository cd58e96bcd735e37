/*
 * Loads the user centre's entries for an account. When an account is given, its id and token are
 * posted to "/user_center". The answer is first passed whole to the session as user-centre config.
 * Then its "entrance" array is parsed into the entry tree of a new UserCenterInfo, and each string
 * of its "groups" array is copied in order. Both steps run in doInBackground, so the session is
 * updated off the main thread before the result reaches the callback.
 */
package com.netease.mpay.oversea.bind.loader;

import android.app.Activity;

import com.netease.mpay.oversea.bind.info.UserCenterInfo;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.request.RequestCallback;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.Entrance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user centre's entries ("entrance": the tree Entrance.parse reads, "groups") and config for
 * the account (none: the entries of a signed-out user).
 */
public class UserCenterLoader extends NetRequest<UserCenterInfo> {
    private final Map<String, String> params = new HashMap<>();

    public UserCenterLoader(Activity activity, String gameId, AccountInfo account, RequestCallback<UserCenterInfo> callback) {
        super(activity, gameId, "/user_center", callback);
        // With no account the form stays empty, and the server answers the entries of a signed-out
        // user.
        if (account != null) {
            params.put("user_id", account.userId);
            params.put("token", account.token);
        }
    }

    @Override
    protected UserCenterInfo doInBackground(RequestInfo info) throws ApiException {
        JSONObject json = info.post("/user_center", params);
        // This runs before parsing, so the session sees the config even if the entries below come
        // out empty.
        SdkContext.getSession().applyUserCenterConfig(json);
        UserCenterInfo result = new UserCenterInfo();
        JSONArray entrances = json.optJSONArray("entrance");
        for (int i = 0; entrances != null && i < entrances.length(); i++) {
            // Each top-level entrance is parsed with an empty parent key and appended to
            // result.entrances.
            Entrance.parse("", entrances.optJSONObject(i), result.entrances);
        }
        JSONArray groups = json.optJSONArray("groups");
        // Missing arrays skip their loop, leaving the lists empty.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            result.groups.add(groups.optString(i));
        }
        return result;
    }
}
