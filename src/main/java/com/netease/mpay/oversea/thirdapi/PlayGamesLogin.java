/*
 * Signs in through the Play Games v2 library and gets a server auth code for the configured server
 * client id, passing it to the inherited callback with an empty account id. prepareLogin
 * initialises the library and stores the activity used to look up that client id, so it has to run
 * before either sign-in path. startLogin runs signIn and then requestServerSideAccess. silentLogin
 * checks isAuthenticated first and requests access only for an authenticated player. A failure in
 * either step reports 10006, and an empty code reports -3.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.common.AuthUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;

public class PlayGamesLogin extends ThirdLoginBase {
    /**
     * Set in prepareLogin; both sign-in paths read it to look up the server client id.
     */
    private Activity activity;
    @Override
    public AccountType getChannelType() {
        return AccountType.GOOGLE;
    }

    @Override
    public ThirdLoginBase prepareLogin(Activity activity, AccountAction action) {
        this.activity = activity;
        // The library is initialised here, before any sign-in client is requested from it below.
        PlayGamesSdk.initialize(activity);
        return super.prepareLogin(activity, action);
    }

    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        requestAuthCode(PlayGames.getGamesSignInClient(activity));
    }

    private void requestAuthCode(GamesSignInClient client) {
        client.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(final Task<AuthenticationResult> task) {
                if (task.isSuccessful()) {
                    // The second argument, forceRefreshToken, is false, so no new refresh token is
                    // forced for an existing grant.
                    client.requestServerSideAccess(AuthUtils.getServerClientId(activity), false).addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                DebugLog.log("player#authCode:" + (TextUtils.isEmpty(token) ? "" : "***"));
                                if (!TextUtils.isEmpty(token)) {
                                    // The account id is an empty string here, and only the auth
                                    // code is passed.
                                    callback.onSuccess("", token, new HashSet<String>());
                                } else {
                                    callback.onFailed(-3, "Token is null");
                                }
                            } else {
                                // A failed signIn and a failed access request both report 10006
                                // with the same message, so the callback cannot tell the two
                                // apart.
                                callback.onFailed(10006, "login failed!");
                            }
                        }
                    });
                } else {
                    callback.onFailed(10006, "login failed!");
                }
            }
        });
    }

    @Override
    public ArrayList<AuthParam> buildAuthParams(String uniqueId, String token) {
        ArrayList<AuthParam> authParamList = new ArrayList<AuthParam>();
        if (token != null) {
            authParamList.add(new StringAuthParam("auth_code", token));
        }
        // api_type games_v2 sets this route apart from GoogleGamesLogin's games; the auth code
        // goes under auth_code.
        authParamList.add(new StringAuthParam("api_type", "games_v2"));
        return authParamList;
    }

    @Override
    public void silentLogin(Activity activity) {
        final GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
        client.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // The result is read only when the task succeeded. A failed check or an
                // unauthenticated player gives 10006 without trying interactive sign-in.
                boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
                if (isAuthenticated) {
                    // The client id is looked up with the activity stored by prepareLogin, not the
                    // one passed to silentLogin.
                    client.requestServerSideAccess(AuthUtils.getServerClientId(PlayGamesLogin.this.activity), false).addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                DebugLog.log("player#authCode:" + (TextUtils.isEmpty(token) ? "" : "***"));
                                if (!TextUtils.isEmpty(token)) {
                                    callback.onSuccess("", token, new HashSet<String>());
                                } else {
                                    callback.onFailed(-3, "Token is null");
                                }
                            } else {
                                callback.onFailed(10006, "login failed!");
                            }
                        }
                    });
                } else {
                    callback.onFailed(10006, "login failed!");
                }
            }
        });
    }
}
