/*
 * Drives one sign-in through a ThirdLoginBase, from screen creation to the account server's
 * answer. onCreate registers this handler as the sign-in's callback and starts it; activity
 * results are forwarded to the sign-in, and a back press ends as a cancel. A successful sign-in's
 * unique id and token are posted to the auth or bind path with params built from them, and the
 * returned account is saved and the session marked logged in. Every failure or cancel reaches the
 * caller's callback as onFailure and closes the activity.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.thirdapi.ThirdLoginBase;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.event.LoginEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Logs in through one ThirdLoginBase: its sign-in gives a unique id and token, the account
 * server answers the account for them, which is stored and handed to the caller.
 */
public class ThirdLoginHandler extends AbstractHandler implements ThirdLoginBase.Callback {
    /** The caller's code for a sign-in the player backed out of. */
    public static final int ERR_CANCELLED = 1000;

    /**
     * The sign-in in use; it supplies the channel type, the auth params and the activity-result
     * handling.
     */
    protected final ThirdLoginBase login;

    public ThirdLoginHandler(Activity activity, TransmissionData.LoginData data, ThirdLoginBase login) {
        super(activity, data);
        this.login = login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // prepareLogin stores loginData.action in the sign-in. The callback must be set before
        // startLogin, or a sign-in that answers at once would have nowhere to report.
        login.prepareLogin(activity, loginData.action).setCallback(this);
        login.startLogin(activity, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sign-in that starts another activity needs its result to finish; ThirdLoginBase
        // ignores it by default.
        login.onActivityResult(requestCode, resultCode, data);
    }

    /** Backing out of the screen cancels the login. */
    @Override
    public boolean onBackPressed() {
        onCancel();
        return true;
    }

    /** The server call and its params for the sign-in's unique id and token (a bind: to the signed-in account). */
    protected String signInPath() {
        return AccountAction.isBindAction(loginData.action) ? "/account/bind" : "/account/auth";
    }

    /**
     * Keys are put in order, so a later put replaces an earlier one: an auth param named like a
     * fixed key overrides it, and in a bind the stored account's user_id and token, put last, win
     * over auth params of those names.
     */
    protected Map<String, String> signInParams(String uniqueId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "channel");
        // Channel id as a decimal string, e.g. id 3 becomes "3".
        params.put("account_type", login.getChannelType().getId() + "");
        params.put("unique_id", uniqueId);
        params.put("device_id", SdkContext.getInstance().getUdid());
        List<AuthParam> auth = login.buildAuthParams(uniqueId, token);
        // A null list from buildAuthParams adds nothing, because the loop condition checks it
        // before each element.
        for (int i = 0; auth != null && i < auth.size(); i++) {
            params.put(auth.get(i).key, auth.get(i).getValue());
        }
        if (AccountAction.isBindAction(loginData.action)) {
            // With no stored account, user_id and token are both mapped to null, which HashMap
            // accepts.
            AccountInfo current = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).accountInfo().load();
            params.put("user_id", current == null ? null : current.userId);
            params.put("token", current == null ? null : current.token);
        }
        return params;
    }

    @Override
    public void onSuccess(String uniqueId, String token, Set<String> scopes) {
        // Captured as finals so the anonymous request callback can use them.
        final MpayLoginCallback callback = loginData.getCallback();
        final String gameId = SdkContext.getInstance().getGameId();
        new AccountLoginRequest(activity, gameId, signInPath(), signInParams(uniqueId, token), new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo account) {
                // Saved under the game id before the session is marked logged in, for a sign-in
                // and a bind alike.
                new AccountInfoLoader(activity, gameId).accountInfo().save(account);
                SdkContext.getSession().setLoggedIn(true);
                if (AccountAction.isBindAction(loginData.action)) {
                    // the screen that asked for the bind (bind centre) and the caller hear of the type bound
                    SdkContext.getSession().setChanged(true);
                    UserInfo bound = new UserInfo(account);
                    bound.accountType = login.getChannelType();
                    // The dispatcher gets the caller's callback; the return skips the setResult
                    // and finish below.
                    dispatcher.dispatch(new LoginEvent(loginData.action, "", bound), callback);
                    return;
                }
                if (callback != null) {
                    // A null callback is allowed: the activity still ends with RESULT_OK.
                    callback.onLoginSuccess(MpayOverseaApi.toUser(account));
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                // Qualified because an unqualified onFailed here resolves only within this
                // anonymous class, whose onFailed takes an ApiError; the request's reason becomes
                // the code and the error's message the text.
                ThirdLoginHandler.this.onFailed(reason, error.message);
            }
        }).execute();
    }

    @Override
    public void onFailed(int code, String message) {
        if (loginData.getCallback() != null) {
            // This handler always passes 0 as the third argument.
            loginData.getCallback().onFailure(code, message, 0);
        }
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Cancel is a failure with code ERR_CANCELLED (1000), the same code ThirdPartyAuth reports
        // for a cancelled silent sign-in.
        onFailed(ERR_CANCELLED, "cancelled");
    }
}
