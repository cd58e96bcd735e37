package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.widget.Toast;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.db.AccountDatabase;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.thirdapi.ThirdApiConfig;
import com.netease.mpay.oversea.ui.event.LoginEvent;
import com.netease.mpay.oversea.ui.usercenter.PageManager;
import com.netease.mpay.oversea.ui.usercenter.TabItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Opens the email pages of an account type (HYDRA_EMAIL, NT_EMAIL) for the flow's action, and
 * when they end with the email account (id and token or password) signs the game in with it, or
 * binds it to the signed-in account, on the account server.
 */
public class LoginLauncher implements ThirdApiConfig {
    private final Activity activity;
    private final PageManager pageManager;
    private final int requestCode;
    private final AccountType type;
    private final TransmissionData.LoginData loginData;
    /** Opened on its own (no page to return to): the screen closes when the flow ends. */
    private boolean standalone;

    public LoginLauncher(Activity activity, PageManager pageManager, int requestCode, AccountType type, TransmissionData.LoginData loginData) {
        this.activity = activity;
        this.pageManager = pageManager;
        this.requestCode = requestCode;
        this.type = type;
        this.loginData = loginData;
    }

    /** The pages return to key, else to the page shown now, else to the loading page. */
    private String returnKey(String key) {
        TabItem current = pageManager.getCurrentItem();
        if (key == null && current != null) {
            key = current.name;
        }
        // Neither a key nor a shown page: the flow runs standalone. Nothing here resets
        // standalone, so later calls keep closing the screen.
        if (key == null) {
            standalone = true;
            // The loading page becomes the page to return to, under the key "loading".
            pageManager.showItem(TabItem.createLoading(loginData));
            key = "loading";
        }
        return key;
    }

    public void start() {
        open(returnKey(null));
    }

    /**
     * Opens the same first page as start(), returning to returnKey when given.
     */
    public void launch(String returnKey, VerifyResult result) {
        open(returnKey(returnKey));
    }

    /**
     * First page by action: verify the signed-in account's email, or reset its password; in a
     * bind, change the email when the signed-in account has one of this type, else add one; else
     * sign in. The verify and change pages carry the email-service account (HYDRA_EMAIL) stored for
     * the account's email.
     */
    private void open(String key) {
        AccountAction action = loginData.action;
        AccountInfo account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        boolean bound = false;
        // No local account gives an empty list, so bound stays false.
        for (int boundType : account == null ? new int[0] : account.boundTypes) {
            bound |= boundType == type.getId();
        }
        // Without a local account the lookup is by a null email.
        VerifyResult stored = AccountDatabase.getInstance(activity, SdkContext.getInstance().getGameId())
                .findByEmail(account == null ? null : account.securityEmail);
        // Without a local account a verify falls through to the branches below.
        if (action == AccountAction.BIND_VERIFY_EMAIL && account != null) {
            launch(key, stored, account.securityEmail);
        } else if (action == AccountAction.BIND_RESET_PWD) {
            pageManager.showItem(LoginDialogFactory.createResetParams(activity, key, key, type, loginData, this));
        } else if (AccountAction.isBind(action) && bound) {
            pageManager.showItem(LoginDialogFactory.createUpdateVerifyCodeParams(key, key, type,
                    activity.getString(R.string.netease_mpay_oversea__change_email), loginData, stored, this));
        } else if (AccountAction.isBind(action)) {
            pageManager.showItem(LoginDialogFactory.createEmailAccountParams(activity, key, key, type, loginData, this));
        } else {
            pageManager.showItem(LoginDialogFactory.createLoginParams(activity, key, key, type, loginData, this));
        }
    }

    /** Mails a code to email (the bound email to verify) and opens the page that takes it. */
    public void launch(String key, final VerifyResult result, final String email) {
        // This may switch to standalone and show the loading page before the mail is sent.
        final String returnKey = returnKey(key);
        AccountInfo account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        // The request carries the signed-in account's id and token, or nulls when there is none.
        new EmailSendRequest(activity, email, loginData.action, true, new ResultCallback2<LoginResult>() {
            @Override
            public void onSuccess(LoginResult res) {
                pageManager.showItem(LoginDialogFactory.buildVerifyParams(activity, returnKey, returnKey, type, loginData,
                        result, LoginLauncher.this, email, null));
            }

            @Override
            public void onError(int reason, ApiError error) {
                // onFailed acts only when standalone; otherwise the page stays as it is.
                LoginLauncher.this.onFailed(error.code, error.message);
            }
        }).setCredentials(account == null ? null : account.userId, account == null ? null : account.token).execute();
    }

    /**
     * token = the email service's token (HYDRA_EMAIL) or the password (NT_EMAIL).
     * A bind adds the email to the signed-in account; a reset or a verify only reloads it.
     */
    @Override
    public void onSuccess(String email, String token, Set<String> scopes) {
        final AccountInfoLoader.AccountStore store = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal();
        AccountInfo current = store.load();
        final AccountAction action = loginData.action;
        // A reset is a bind action but adds no email, so it only reloads.
        final boolean bind = AccountAction.isBind(action) && action != AccountAction.BIND_RESET_PWD;
        final boolean reload = action == AccountAction.BIND_RESET_PWD || action == AccountAction.BIND_VERIFY_EMAIL;
        Map<String, String> params = new HashMap<>();
        String path = "/account/email/login";
        // A plain login sends no user_id or token.
        if (bind || reload) {
            params.put("user_id", current == null ? null : current.userId);
            params.put("token", current == null ? null : current.token);
            // Bind takes priority over reload in choosing the path.
            path = bind ? "/account/email/bind" : "/account/login";
        }
        params.put("account_type", String.valueOf(type.getId()));
        params.put("email", email);
        params.put("secret", token);
        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), path, params, new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo account) {
                // Saved before the session is marked and the callbacks run, so they see the new
                // account.
                store.save(account);
                SdkContext.getSession().setLoggedIn(true);
                if (!standalone) {
                    // the page the flow returned to takes the result (the type bound), as from an activity
                    if (pageManager.getCurrentFragment() != null) {
                        UserInfo bound = new UserInfo(account);
                        bound.accountType = type;
                        pageManager.getCurrentFragment().onActivityResult(requestCode, Activity.RESULT_OK,
                                ActionDispatcher.toResult(new LoginEvent(action, "", bound)));
                    }
                    // a flow with a caller's callback (the user centre's switch or the game's bind) ends here
                    if (loginData.getCallback() == null) {
                        // Without a callback the screen stays open on the page the flow returned
                        // to.
                        return;
                    }
                }
                MpayLoginCallback callback = loginData.getCallback();
                if (callback != null) {
                    // A bind, reset or verify ends as onDialogFinish; only a plain login is
                    // onLoginSuccess.
                    if (bind || reload) {
                        callback.onDialogFinish(MpayOverseaApi.toUser(account));
                    } else {
                        callback.onLoginSuccess(MpayOverseaApi.toUser(account));
                    }
                }
                // Reached in standalone flows even without a callback.
                activity.finish();
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                // A standalone bind, reset or verify reports the failure and closes the screen.
                if (standalone && (bind || reload)) {
                    LoginLauncher.this.onFailed(reason, error.message);
                    return;
                }
                // a refused login shows the server's message; a standalone one opens its page again
                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                if (standalone) {
                    // Returns to the current page's key, or shows the loading page again.
                    start();
                }
            }
        }).execute();
    }

    @Override
    public void onFailed(int code, String message) {
        // Inside the user centre, failures are left to the pages; nothing is reported or closed.
        if (!standalone) {
            return;
        }
        MpayLoginCallback callback = loginData.getCallback();
        if (callback != null) {
            callback.onFailure(code, message, 0);
        }
        activity.finish();
    }

    @Override
    public void onCancel() {
        // A cancel is the failure code 10006 with an empty message, and only a standalone flow
        // reports it.
        onFailed(10006, "");
    }
}
