/*
 * Signs a user in with the games sign-in options of GoogleSignInClient and passes a Google id plus
 * an ID token or server auth code to the inherited callback. prepareLogin stores the activity and
 * builds a fresh client, while startLogin, silentLogin and signOut build one only when the field
 * is null. The interactive path launches the sign-in intent with request code 9001 and handles the
 * result in onActivityResult; the silent path listens on silentSignIn's task. On success both
 * paths go through handleAccount, which also requests a games client for the account before
 * choosing the token by the session flag. signOut drops the client once its sign-out task
 * completes.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.common.AuthUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;

public class GoogleGamesLogin extends ThirdLoginBase {
    private GoogleSignInClient client;
    private GoogleSignInResult signInResult;
    private Activity activity;
    /**
     * Taken from the sign-in activity's result code; it only decides between onCancel and onFailed
     * when the result is not a success.
     */
    private boolean cancelled = false;

    private boolean isSupported(Activity activity) {
        return AuthUtils.isSupported(activity);
    }

    /**
     * Each call builds its options from the current session flag and email setting, so a client
     * made earlier keeps the options that were in force when it was built.
     */
    public static GoogleSignInClient createClient(Activity activity) {
        return GoogleSignIn.getClient(activity, buildOptions(activity));
    }

    private static GoogleSignInOptions buildOptions(Activity activity) {
        // The games default options plus profile data; the ID token and the server auth code are
        // alternatives, chosen by the same flag that handleAccount reads.
        final GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestProfile();
        if (SdkContext.getSession().isIdTokenRequired()) {
            builder.requestIdToken(AuthUtils.getServerClientId(activity));
        } else {
            builder.requestServerAuthCode(AuthUtils.getServerClientId(activity));
        }
        if (EmailScopeUtil.shouldRequestEmail()) {
            builder.requestEmail();
        }
        return builder.build();
    }

    @Override
    public AccountType getChannelType() {
        return AccountType.GOOGLE;
    }

    @Override
    public ThirdLoginBase prepareLogin(Activity activity, AccountAction action) {
        // This activity is the one handleAccount passes to the games client.
        this.activity = activity;
        this.client = createClient(activity);
        return super.prepareLogin(activity, action);
    }

    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        if (!isSupported(activity)) {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            callback.onFailed(code, null);
        } else {
            // A client dropped by signOut is rebuilt here before the intent is launched.
            if (null == client) {
                client = createClient(activity);
            }
            activity.startActivityForResult(client.getSignInIntent(), 9001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            // Uses the GoogleApiLogin class lock, which that class's own result handling also
            // takes.
            synchronized (GoogleApiLogin.class) {
                cancelled = (resultCode != Activity.RESULT_OK);
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                signInResult = result;
                if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
                    handleAccount(signInResult.getSignInAccount());
                } else {
                    int code = -1;
                    // With a result, its status code becomes the failure code; with no result it
                    // stays -1.
                    if (null != signInResult) {
                        code = signInResult.getStatus().getStatusCode();
                    }
                    if (cancelled) {
                        callback.onCancel();
                    } else {
                        callback.onFailed(code, null);
                    }
                }
            }
        } else if (requestCode == 34 || requestCode == 33) {
            notifyFailed(-4, "Google Service Need Update or enable");
        }
    }

    @Override
    public void signOut(Activity activity, Runnable onDone) {
        DebugLog.log("signOut: start");
        try {
            // A client is built even for sign-out, so sign-out still works after an earlier
            // signOut has dropped the client.
            if (null == client) {
                client = createClient(activity);
            }
            final GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // The sign-out task runs only when a signed-in account exists; otherwise a non-null
            // onDone runs at once.
            if (null != lastAccount) {
                client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.log("signOut:" + task.isSuccessful() + ", lastAccount:" + lastAccount.getDisplayName());
                        // Drops the client so the next login builds one with the current options.
                        client = null;
                        if (null != onDone) {
                            onDone.run();
                        }
                    }
                });
            } else {
                if (null != onDone) {
                    onDone.run();
                }
            }
        } catch (Exception e) {
            // If any call above throws, the trace is printed and onDone is not run.
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<AuthParam> buildAuthParams(String uniqueId, String gameToken) {
        ArrayList<AuthParam> authParamList = new ArrayList<AuthParam>();
        if (gameToken != null) {
            authParamList.add(new StringAuthParam("auth_code", gameToken));
        }
        // api_type games is added even when no token is, which sets this route apart from
        // PlayGamesLogin's games_v2.
        authParamList.add(new StringAuthParam("api_type", "games"));
        return authParamList;
    }

    @Override
    public void silentLogin(Activity activity) {
        if (null == client) {
            client = createClient(activity);
        }
        // The listener is bound to the activity, so the Tasks API removes it if that activity
        // stops first; a cancelled task reports onCancel, and any other failure reports -1.
        client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    handleAccount(task.getResult());
                } else {
                    if (task.isCanceled()) {
                        callback.onCancel();
                    } else {
                        callback.onFailed(-1, null);
                    }
                }
            }
        });
    }

    private void handleAccount(GoogleSignInAccount account) {
        try {
            // Requests a games client for the account; the return value is not kept, and any
            // Throwable is ignored so token handling still runs.
            Games.getGamesClient(activity, account);
        } catch (Throwable e) {
        }

        String token;
        if (SdkContext.getSession().isIdTokenRequired()) {
            token = account.getIdToken();
        } else {
            token = account.getServerAuthCode();
        }

        String googleId = account.getId();
        // An empty token fails with -3 even though an account was returned.
        if (!TextUtils.isEmpty(token)) {
            callback.onSuccess(googleId, token, new HashSet<String>());
        } else {
            callback.onFailed(-3, "Token is null");
        }
    }

    private void notifyFailed(int errorCode, String msg) {
        callback.onFailed(errorCode, msg);
    }
}
