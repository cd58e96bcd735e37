/*
 * Signs a user in through the GoogleApiClient sign-in API and reports a Google id plus either an
 * ID token or a server auth code to the inherited callback, chosen by a session flag. Both
 * startLogin and silentLogin build the client lazily and connect it in optional sign-in mode. The
 * connection callbacks then branch on the inherited action field: REFRESH tries a silent sign-in,
 * and any other action launches the interactive sign-in intent with request code 32.
 * onActivityResult passes that intent's result, with a cancel flag taken from the result code,
 * into handleSignInResult. The apiClient field is shared by every path, and signOutAndDisconnect
 * nulls it so the next attachActivity rebuilds it.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.common.AuthUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class GoogleApiLogin extends ThirdLoginBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private Activity activity;
    private GoogleSignInResult signInResult;
    /**
     * Stays true until a switch or bind action has forced one sign-out and reconnect; after that,
     * later connects on this instance keep the signed-in account.
     */
    private boolean firstAttempt = true;
    /**
     * Set from the result code of the last sign-in intent and read only when the result is not a
     * success, to pick onCancel over onFailed; silentLogin clears it.
     */
    private boolean resultCancelled = false;

    private boolean isSupported(Activity activity) {
        return AuthUtils.isSupported(activity);
    }

    private void connect(Activity activity) {
        attachActivity(activity);
        apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void buildClient(Activity activity) {
        // Builds the client only once: while apiClient is non-null, later calls keep the existing
        // client even for a different activity, so signOutAndDisconnect must null it before a
        // rebuild can happen.
        if (null == apiClient) {
            String serverClientId = AuthUtils.getServerClientId(activity);

            GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            // An ID token and a server auth code are alternatives here, and handleSignInResult
            // checks the same flag to decide which of the two values to read.
            if (SdkContext.getSession().isIdTokenRequired()) {
                gsoBuilder.requestIdToken(serverClientId);
            } else {
                gsoBuilder.requestServerAuthCode(serverClientId);
            }
            if (EmailScopeUtil.shouldRequestEmail()) {
                gsoBuilder.requestEmail();
            }
            GoogleSignInOptions gso = gsoBuilder.build();

            GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
            clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            // Registering this object sends the outcome of every connect issued here to
            // onConnected or onConnectionFailed below.
            clientBuilder.addConnectionCallbacks(this);
            clientBuilder.addOnConnectionFailedListener(this);
            apiClient = clientBuilder.build();
        }
    }

    @Override
    public void disconnect() {
        // Only a connected client is disconnected, and the client object is kept, unlike in
        // signOutAndDisconnect.
        if (null != apiClient && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Stores the activity that the connection callbacks use to launch the sign-in intent; a client
     * that is already built stays bound to the activity it was first built with.
     */
    public synchronized void attachActivity(Activity activity) {
        buildClient(activity);
        this.activity = activity;
    }

    public void resetClient(Activity activity) {
        // Exceptions from building or signing out are printed and swallowed, so signOut still goes
        // on to the base-class sign-out.
        try {
            buildClient(activity);
            signOutAndDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void signOutAndDisconnect() {
        // A client that is missing or not connected is left as it is; a connected one is signed
        // out (if its sign-in API connected), disconnected and dropped.
        if (null == apiClient || !apiClient.isConnected()) {
            return;
        }
        if (apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
        apiClient.disconnect();
        apiClient = null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        ConnectionResult result = apiClient.getConnectionResult(Auth.GOOGLE_SIGN_IN_API);
        DebugLog.log("auth:" + apiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API));
        // A missing per-API result is replaced with SIGN_IN_FAILED so both branches get a non-null
        // result; on the interactive path it has no resolution, so it ends in notifyFailed with
        // that code.
        if (result == null) {
            result = new ConnectionResult(ConnectionResult.SIGN_IN_FAILED);
        }
        // REFRESH asks for a silent sign-in without UI; every other action goes to the interactive
        // path.
        if (AccountAction.REFRESH == action) {
            handleSilentSignIn(result);
        } else {
            handleConnected(activity, result);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // For REFRESH no sign-in UI is tried: the error code, or -1 for a null result, goes
        // straight to the callback.
        if (AccountAction.REFRESH == action) {
            int errorCode = -1;
            if (null != connectionResult) {
                errorCode = connectionResult.getErrorCode();
            }
            notifyFailed(errorCode, null);
        } else {
            handleConnectionError(activity, connectionResult);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        notifyFailed(cause, null);
    }

    // Maps a login error's code to the SDK's failure code.
    public static int mapErrorCode(LoginError error) {
        if (null == error) {
            return 10006;
        }

        int code = 0;
        try {
            code = error.code;
        } catch (Exception e) {
        }
        if (code == 1 || code == 9) {
            return 10007;
        } else if (code == 3 || code == 19) {
            return 10009;
        } else if (code == 18 || code == 2) {
            return 10008;
        } else {
            return 10006;
        }
    }

    @Override
    public void startLogin(Activity activity, boolean isRealNameFilled) {
        // When the support check fails, the status from GoogleApiAvailability becomes the failure
        // code and no connection is attempted.
        if (!isSupported(activity)) {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            callback.onFailed(code, null);
        } else {
            connect(activity);
        }
    }

    private void handleConnectionError(Activity activity, ConnectionResult connectionResult) {
        int code = -1;
        if (null != connectionResult) {
            code = connectionResult.getErrorCode();
        }
        DebugLog.log("error code:" + code);

        // A result with a resolution does not use that resolution; the normal sign-in intent with
        // request code 32 is launched instead. A result without one fails with its error code.
        if (null == connectionResult || !connectionResult.hasResolution()) {
            notifyFailed(code, null);
        } else {
            startSignInIntent(activity, 32);
        }
    }

    @Override
    public AccountType getChannelType() {
        return AccountType.GOOGLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 32 matches every startSignInIntent call here; codes 33 and 34 are answered with
        // failure -4 and a message about updating or enabling the service.
        if (requestCode == 32) {
            // Locks on the GoogleApiLogin class, the same lock GoogleGamesLogin uses, so sign-in
            // results of both classes are handled one at a time.
            synchronized (GoogleApiLogin.class) {
                resultCancelled = (resultCode != Activity.RESULT_OK);
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                signInResult = result;
                handleSignInResult(result);
            }
        } else if (requestCode == 34 || requestCode == 33) {
            notifyFailed(-4, "Google Service Need Update or enable");
        }
    }

    private void handleConnected(Activity activity, ConnectionResult connectionResult) {
        if (connectionResult.isSuccess()) {
            // For switch and bind actions, the first successful connect signs out, drops and
            // rebuilds the client before the intent is shown, so the cached account is not
            // silently reused.
            boolean needSignOutAndDisconnect = (AccountAction.SWITCH_ACCOUNT == action) || (AccountAction.LOGIN_BIND == action) || (AccountAction.BIND_USER == action);
            if (firstAttempt && needSignOutAndDisconnect) {
                signOutAndDisconnect();
                attachActivity(activity);
                firstAttempt = false;
            }
            startSignInIntent(activity, 32);
        } else {
            handleConnectionError(activity, connectionResult);
        }
    }

    private void handleSilentSignIn(ConnectionResult result) {
        int code = -1;
        if (null != result) {
            code = result.getErrorCode();
        }

        if (null != result && result.isSuccess()) {
            // A result that is already available is handled at once; otherwise the callback waits
            // at most 5 seconds for it.
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
            if (pendingResult.isDone()) {
                handleSignInResult(pendingResult.get());
            } else {
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        } else {
            notifyFailed(code, null);
        }
    }

    @Override
    public void signOut(Activity activity, Runnable onDone) {
        // Resets the client before the base sign-out, so any signed-in Google session is cleared
        // first.
        resetClient(activity);
        super.signOut(activity, onDone);
    }

    @Override
    public ArrayList<AuthParam> buildAuthParams(String uniqueId, String token) {
        ArrayList<AuthParam> authParamList = new ArrayList<AuthParam>();
        // The token goes under auth_code whether it is an ID token or a server auth code; a null
        // token gives an empty list.
        if (token != null) {
            authParamList.add(new StringAuthParam("auth_code", token));
        }
        return authParamList;
    }

    private void startSignInIntent(Activity activity, int requestCode) {
        // Uses whatever apiClient is current, so attachActivity must have built it before this
        // runs.
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), requestCode);
    }

    @Override
    public void silentLogin(Activity activity) {
        // Clears a cancel flag left from an earlier interactive attempt, so a failed silent
        // sign-in reports onFailed rather than onCancel.
        resultCancelled = false;
        attachActivity(activity);
        apiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Success needs a successful result that has an account; even then, an empty token fails
        // with -3.
        if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
            String token;
            if (SdkContext.getSession().isIdTokenRequired()) {
                token = result.getSignInAccount().getIdToken();
            } else {
                token = result.getSignInAccount().getServerAuthCode();
            }
            String googleId = result.getSignInAccount().getId();
            if (!TextUtils.isEmpty(token)) {
                callback.onSuccess(googleId, token, new HashSet<String>());
            } else {
                callback.onFailed(-3, "Token is null");
            }
        } else {
            int code = -1;
            // With no result or no status the failure code stays -1; otherwise it is the status
            // code of the sign-in result.
            if (result == null || result.getStatus() == null) {
                code = -1;
            } else {
                code = result.getStatus().getStatusCode();
            }
            // Example: the user backs out of the picker, the result code is not RESULT_OK, and
            // onCancel is called instead of onFailed with the status code.
            if (resultCancelled) {
                callback.onCancel();
            } else {
                callback.onFailed(code, null);
            }
        }
    }

    private void notifyFailed(int errorCode, String msg) {
        callback.onFailed(errorCode, msg);
    }
}
