/*
 * Logs in with a stored user id and token. The constructor loads the account: from the server by
 * loginData.accountId when the action is a bind action, and from local storage otherwise. login()
 * later sends that account's id, token and supported account types in a BindUserRequest. On
 * success the callback reloads the local account, hands it to a TokenLoginCallback if the caller
 * supplied one, and dispatches a success event. On error it picks a failure event by whether an
 * account was loaded, whether the action is a bind action, and whether verifyAccount takes the
 * error; for AUTO_LOGIN it also switches the session's auto login off.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.model.AlerterType;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.login.LoginRequestFactory;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.login.request.BindUserRequest;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.thirdapi.LoginError;
import com.netease.mpay.oversea.ui.callback.AccountCallback;

import java.util.ArrayList;

public class TokenLoginHandler extends PageNavigator {

    /**
     * Account whose id and token the request sends. It is set in the constructor and replaced by
     * the locally stored account after a successful login. It is null when loading found none.
     */
    private AccountInfo account;

    public TokenLoginHandler(Activity act, TransmissionData.LoginData loginData, ActionDispatcher dispatcher) {
        super(act, AccountType.TOKEN, loginData, dispatcher);

        account = loadAccount();
    }

    /**
     * Bind actions query the server for loginData.accountId; every other action reads the locally
     * stored account. Returns null when the server query gives no result.
     */
    private AccountInfo loadAccount() {
        if (AccountAction.isBindAction(loginData.action)) {
            UserInfoQueryResult data = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromServer().load(loginData.accountId);
            return data != null ? data.getAccount() : null;
        } else {
            return new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        }
    }

    /**
     * The LoginError argument is ignored and a new ApiError built with no arguments is returned.
     */
    @Override
    protected ApiError newResponse(LoginError error) {
        return new ApiError();
    }

    /**
     * loginData goes into a bundle under "data", and that bundle goes into the intent, also under
     * "data". The receiver must read both levels with that key, as UserCenterHandler.onCreate
     * does.
     */
    public static void start(Activity activity, TransmissionData.LoginData loginData) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);

        intent.putExtra("data", bundle);

        Launcher.launch(activity, 24, intent);
    }

    @Override
    protected void login(String account, String password) {
        // With no loaded account there is no token to send, so the caller gets an ApiErrorEvent at
        // once and no request is made. The account and password arguments are not used.
        if (this.account == null) {
            dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action, new ApiError()), loginData.getCallback());
            return;
        }
        ArrayList<AuthParam> requestParams = new ArrayList<>();
        requestParams.add(new StringAuthParam("user_id", this.account.userId));
        requestParams.add(new StringAuthParam("token", this.account.token));
        requestParams.add(new StringAuthParam("support_account_types", SdkContext.getSession().getSupportedTypes(activity)));
        // account_type is added only for a known type; an UNKNOWN account omits the parameter
        // entirely instead of sending its value.
        if (this.account.accountType != AccountType.UNKNOWN) {
            requestParams.add(new StringAuthParam("account_type", this.account.accountType.getValue() + ""));
        }

        // execute() starts the request and the outcome reaches the caller only through the
        // callback methods below. Each of them ends in a dispatcher event, except the
        // verifyAccount branch, which finishes the dispatcher instead.
        new BindUserRequest(activity, SdkContext.getInstance().getGameId(),
                LoginRequestFactory.create(AccountType.TOKEN, null, null, null, this.account.userId, true, loginData.action, requestParams),
                false, new AccountCallback() {
            @Override
            public void onSuccess(String userId, UserInfo userInfo, boolean badThirdToken) {
                // Reload the account stored locally after the token login
                TokenLoginHandler.this.account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
                // The reloaded account can be null; userInfo then keeps whatever accountType it
                // arrived with.
                if (TokenLoginHandler.this.account != null) {
                    userInfo.accountType = TokenLoginHandler.this.account.accountType;
                }
                // onAccountLoaded runs before the success event, so a TokenLoginCallback receives
                // the reloaded account, possibly null, before it is told the login succeeded.
                if (loginData.getCallback() instanceof TokenLoginCallback) {
                    TokenLoginCallback callback = (TokenLoginCallback) loginData.getCallback();
                    if (callback != null) {
                        callback.onAccountLoaded(TokenLoginHandler.this.account);
                    }
                }
                dispatcher.dispatch(new ActionDispatcher.LoginSuccessEvent(loginData.action, userId, userInfo), loginData.getCallback());
            }

            @Override
            public void onFailure(ApiError e) {
                dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action, e), loginData.getCallback());
            }

            @Override
            public void onError(int type, ApiError e) {
                dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action, e), loginData.getCallback());
            }

            @Override
            public void onError(ApiError e) {
                // Four paths. No account gives a plain failure. A bind action fails with the
                // account's type value and user id. An error that verifyAccount accepts finishes
                // the dispatcher with no event. Anything else is a plain failure. Both plain
                // failures replace the message; for AUTO_LOGIN they also set the session's
                // autoLoginEnabled to false.
                if (TokenLoginHandler.this.account ==null) {
                    if(loginData.action != AccountAction.AUTO_LOGIN) {
                        e.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                    }else {
                        SdkContext.getSession().autoLoginEnabled.set(false);
                        e.message = activity.getString(R.string.netease_mpay_oversea__login_expired);
                    }
                    dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(loginData.action, e), loginData.getCallback());

                } else if (AccountAction.isBindAction(loginData.action)) {
                    // Bind failures are marked NO_ALERTER, and the event carries the account's
                    // type value and user id along with the action.
                    e.alerter = AlerterType.NO_ALERTER;
                    dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(TokenLoginHandler.this.account.accountType.getValue(),
                            TokenLoginHandler.this.account.userId, loginData.action, e), loginData.getCallback());
                } else if (verifyAccount(TokenLoginHandler.this.account.accountType, e)) {
                    dispatcher.finish();
                } else {
                    if (loginData.action != AccountAction.AUTO_LOGIN) {
                        e.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                    } else {
                        SdkContext.getSession().autoLoginEnabled.set(false);
                        e.message = activity.getString(R.string.netease_mpay_oversea__login_expired);
                    }
                    dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(loginData.action, e), loginData.getCallback());
                }
            }
        }).execute();
    }

    /**
     * Optional extension of the login callback: when loginData's callback implements it, it
     * receives the account reloaded after a successful token login.
     */
    public interface TokenLoginCallback extends MpayLoginCallback{
        void onAccountLoaded(AccountInfo accountInfo);
    }
}
