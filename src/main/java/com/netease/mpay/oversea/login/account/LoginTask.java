/*
 * Runs one LoginManager operation as a NetRequest and delivers the VerifyResult to a
 * LoginCallback. Each start method records its inputs in shared fields and a step number, then
 * calls start, and doInBackground switches on that step. Fields are reused by position between
 * steps (code can hold a password, an email code's counterpart or a new password), and session
 * carries over from earlier calls on the same task. Login and bind steps save the result to the
 * game's AccountDatabase before returning it.
 */
package com.netease.mpay.oversea.login.account;

import android.app.Activity;

import com.netease.mpay.oversea.data.db.AccountDatabase;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;

public class LoginTask extends NetRequest<VerifyResult> {
    private int step;
    private AccountType loginType;
    private String username;
    private String email;
    private String password;
    private String emailCode;
    private String code;
    private VerifyResult session;

    public LoginTask(Activity activity, LoginCallback callback) {
        // The callback may be null; failures pass on only apiError's code and message, not the
        // error int.
        super(activity, SdkContext.getInstance().getGameId(), null, new RequestCallback<VerifyResult>() {
            @Override
            public void onSuccess(VerifyResult res) {
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailed(int error, ApiError apiError) {
                if (callback != null) {
                    callback.onFailed(apiError.code, apiError.message);
                }
            }
        });
    }

    /**
     * username goes to email and password to code, the fields step 104 reads; session is whatever
     * an earlier call left, null on a fresh task.
     */
    public void startWithAccount(AccountType loginType, String username, String password) {
        this.step = 104;
        this.loginType = loginType;
        this.email = username;
        this.code = password;

        start();
    }

    public void startWithEmail(String email, String code) {
        this.email = email;
        this.emailCode = code;
        this.step = 106;

        start();
    }

    public void startWithPassword(String email, String password) {
        this.code = password;
        this.email = email;
        this.step = 102;

        start();
    }

    public void startWithNewPassword(String email, String newPassword, String accountId) {
        this.code = newPassword;
        this.email = email;
        // Fields are filled by position: newPassword goes to code and accountId to password, then
        // passed in that order at step 108.
        this.password = accountId;
        this.step = 108;
        start();
    }

    /** Makes the email account (email, password); the server mails it a code to verify. */
    public void register(String email, String password) {
        // The same as startWithPassword: step 102 with the current session, which is null unless
        // set before, so bindEmail builds a new result.
        startWithPassword(email, password);
    }

    /** Binds the email (email, password) to the email-service account signed in with sessionToken. */
    public void bind(String email, String password, String sessionToken) {
        // Looks up the stored account for sessionToken first, so step 102 merges the bind into
        // that account.
        this.session = AccountDatabase.getInstance(activity, gameId).findBySession(sessionToken);
        startWithPassword(email, password);
    }

    public void startWithSession(VerifyResult session) {
        this.session = session;
        // Step 103 refreshes the session and returns it without saving it.
        this.step = 103;

        start();
    }

    /** Has the server mail a code to email (sent as the token of its verify request). */
    public void sendCodeTo(String email) {
        // The address is kept in the email field and read back at step 105.
        this.email = email;
        this.step = 105;
        start();
    }

    /**
     * Here code is the social token passed to bindSocial, and session must not be null.
     */
    public void startWithSessionAndCode(VerifyResult session, String code) {
        this.code = code;
        this.session = session;
        this.step = 107;
        start();
    }


    @Override
    protected VerifyResult doInBackground(NetRequest.RequestInfo request) throws ApiException {
        LoginManager lm = LoginManager.getInstance();
        // The base URL comes from this request's config, and the session id is set to null before
        // every step.
        lm.setServerConfig(request.getConfig().baseUrl, null);
        switch (step) {
            case 104:
                session = lm.loginWithAccount(activity, loginType, email, code, session);
                AccountDatabase.getInstance(activity, gameId).saveAccount(session);
                return session;
            case 106:
                session = lm.loginByEmail(activity, email, emailCode);
                AccountDatabase.getInstance(activity, gameId).saveAccount(session);
                return session;
            case 102:
                session = lm.bindEmail(activity, this.email, this.code, this.session);
                AccountDatabase.getInstance(activity, gameId).saveAccount(session);
                return session;
            case 103:
                return lm.refreshSession(activity, session);
            case 105:
                // verifyToken returns null on success, so the callback receives null for step 105.
                return lm.verifyToken(activity, email);
            case 107:
                session = lm.bindSocial(activity, code, session);
                AccountDatabase.getInstance(activity, gameId).saveAccount(session);
                return session;
            case 108:
                // Step 108 saves inside changeEmailPassword, so no save follows here.
                return lm.changeEmailPassword(activity, gameId, this.email, this.code, this.password);
            default:
                AccountDatabase database = AccountDatabase.getInstance(activity, gameId);
                session = database.getAccount(password);
                session = lm.login(activity, loginType, username, session);
                AccountDatabase.getInstance(activity, gameId).saveAccount(session);
                return session;
        }
    }
}
