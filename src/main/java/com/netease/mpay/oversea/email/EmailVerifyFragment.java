/*
 * Runs the code-entry step after a code has been mailed: it shows the target address, runs a
 * 60-second resend countdown, and submits the code the user types. createView reads the scene from
 * loginData.action and from tabItem.parentKey, whose known keys are "hydra_email_password_reset"
 * and "hydra_email_register", and reads the account type from the LoginParams entrance. NT_EMAIL
 * accounts go through EmailSendRequest and EmailCodeVerifyTask, and other types go through
 * LoginTask and AccountTask. A checked code leads to the new-password page for resets, to a bind
 * and result page for binds, or back to the return key with the third-party callback for logins.
 * The countdown timer and the resendText view are shared across these methods.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.net.params.AuthParam;
import com.netease.mpay.oversea.net.params.StringAuthParam;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.core.LoginRequestFactory;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.core.request.BindUserRequest;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.AccountTask;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailCodeVerifyTask;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.callback.AccountCallback;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EmailVerifyFragment extends BasePage {

    /**
     * Holds the most recently started timer; cancelCountdown checks it for null, so it can be
     * called before any timer exists.
     */
    private CountDownTimer countDownTimer;

    /**
     * Resend path for accounts that are not NT_EMAIL. On success it restarts the countdown, and on
     * failure it shows the task's message as a toast. The dialog is dismissed in both cases.
     */
    private void sendCodeByTask(final String account) {
        LoginTask task;
        // The reset page and the BIND_RESET_PWD scene start from the account string as a token;
        // every other case reuses the VerifyResult already stored on the LoginParams entrance.
        if (tabItem.parentKey.equals("hydra_email_password_reset") || AccountAction.BIND_RESET_PWD == loginData.action) {
            LoadingDialog.getInstance().show(activity);
            task = new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startCountdown();
                }

                @Override
                public void onFailed(int reason, String msg) {
                    LoadingDialog.getInstance().dismiss();
                    toast(msg);
                }
            });
            task.sendCodeTo(account);
            return;
        }

        LoadingDialog.getInstance().show(activity);
        task = new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult result) {
                LoadingDialog.getInstance().dismiss();
                startCountdown();
            }

            @Override
            public void onFailed(int reason, String msg) {
                LoadingDialog.getInstance().dismiss();
                toast(msg);
            }
        });
        // Resends using the VerifyResult already stored on the entrance, not the account string.
        task.startWithSession(((LoginParams) entrance).getVerifyResult());
    }

    /**
     * Resend path for NT_EMAIL accounts, in three cases. BIND_RESET_PWD attaches the stored
     * account's userId and token, the reset page uses password-reset mode, and every other case
     * uses login mode with the fourth constructor argument set to false.
     */
    private void sendEmailCode(final String account) {
        if (AccountAction.BIND_RESET_PWD == loginData.action) {
            AccountInfo currentAccount = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
            if (currentAccount == null) {
                // With no stored account nothing is sent and no message is shown; the resend text
                // stays disabled until the running countdown finishes.
                return;
            }
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, account, loginData.action, true, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startCountdown();
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setCredentials(currentAccount.userId, currentAccount.token).execute();
        } else if (tabItem.parentKey.equals("hydra_email_password_reset")) {
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, account, loginData.action, true, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startCountdown();
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asPasswordReset().execute();
        } else {
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, account, loginData.action, false, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startCountdown();
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setLoginMode().execute();
        }
    }

    /**
     * Chooses between the two resend paths by account type, with the same rule the positive button
     * uses to choose a submit path.
     */
    private void sendCode(final String account) {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            sendEmailCode(account);
        }else{
            sendCodeByTask(account);
        }
    }

    /**
     * Stays null until createView assigns it, which is why every timer callback checks it before
     * touching the view.
     */
    private TextView resendText;

    // Disables the resend button and shows a 60-second countdown on it.
    private void startCountdown() {
        if (resendText != null) {
            resendText.setEnabled(false);
        }
        // Counts down 60000 ms in 1000 ms ticks. With 45300 ms left, onTick computes 45300 / 1000
        // = 45 using integer division and shows "45s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                String secondsLeft = millisUntilFinished / 1000 + "s";
                if (resendText != null) {
                    resendText.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    resendText.setText(secondsLeft);
                }
            }

            public void onFinish() {
                if (resendText != null) {
                    // When the timer ends, tabItem.expanded is cleared and the resend text is
                    // enabled again with its send color and resend label.
                    tabItem.expanded = false;
                    resendText.setEnabled(true);
                    resendText.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    resendText.setText(activity.getString(R.string.netease_mpay_oversea__resend));
                }
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The flag is cleared only when a timer exists, so calling this before any countdown
            // changes nothing.
            tabItem.expanded = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Stops the timer before leaving, so its callbacks no longer update this page's resend
        // text.
        cancelCountdown();
        pageManager.restoreCurrent();
        return true;
    }

    /**
     * Binds the email and password to the account stored under the game id once the code check
     * passes; the page then switches to the email result page.
     */
    private void submitEmailLogin(final String account, final String password) {
        // The email and password travel as string auth params inside an NT_EMAIL BIND_USER request
        // built by LoginRequestFactory.
        List<AuthParam> params = new ArrayList<>();
        params.add(new StringAuthParam("email", account));
        params.add(new StringAuthParam("password", password));
        // info is dereferenced without a null check, so a missing stored account throws here.
        AccountInfo info = new AccountInfoLoader(activity, gameId).fromLocal().load();
        BindUserRequest request = new BindUserRequest(activity, gameId, LoginRequestFactory.createRequest(AccountType.NT_EMAIL,
                null, info.userId, info.token, info.userId,
                true, AccountAction.BIND_USER,
                params
        ), false, new AccountCallback() {
            @Override
            public void onSuccess(String account, UserInfo userInfo, boolean isHydra) {
                LoadingDialog.getInstance().dismiss();
                // On success the session is marked as logged in before the result page, keyed by
                // tabItem.parentKey, is shown.
                SdkContext.getSession().setLoggedIn(true);

                pageManager.showItem(LoginDialogFactory.createResultParams(activity, tabItem.parentKey, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
            }

            @Override
            public void onBindError(ApiError bindError) {
                LoadingDialog.getInstance().dismiss();
                handleError(bindError);
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                LoadingDialog.getInstance().dismiss();
                handleError(error);
            }

            @Override
            public void onError(ApiError error) {
                LoadingDialog.getInstance().dismiss();
                handleError(error);
            }
        });
        // The loading dialog is still showing from submitVerifyCode at this point, and each
        // callback above dismisses it.
        request.execute();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // Logs the action name and parent key, which together decide the title, button text and
        // submit path below.
        DebugLog.log("EmailVerifyCode:[scene]=" + loginData.action.name() + ",parent:" + tabItem.parentKey);

        boolean isBind = AccountAction.isBind(loginData.action);
        boolean isReset = tabItem.parentKey.equals("hydra_email_password_reset");
        boolean isRegister = tabItem.parentKey.equals("hydra_email_register");
        View view = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_verify, parent, false);
        ImageView back = view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                cancelCountdown();
                pageManager.restoreCurrent();
            }
        });
        back.setVisibility(tabItem.isLoading() ? View.GONE : View.VISIBLE);

        TextView title = view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        // Bind actions and BIND_VERIFY_EMAIL share the email-account title, and every other scene
        // gets the verify-email title.
        if (AccountAction.isBind(loginData.action) || AccountAction.BIND_VERIFY_EMAIL == loginData.action) {
            title.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_account));
        } else {
            title.setText(activity.getString(R.string.netease_mpay_oversea__verify_email_title));
        }

        TextView tips = view.findViewById(R.id.netease_mpay_oversea__hydra_email_verify_message);
        final String account = ((LoginParams) entrance).getAccount();
        // The register scene shows the full address and every other scene shows EmailUtils.mask of
        // it. The same string is later highlighted inside the tip text.
        String accountHighLight = isRegister ? account : EmailUtils.mask(account);
        String rawString = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, accountHighLight);
        int highlightColor = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
        // If highlighting throws, the tip falls back to the plain formatted string, so the message
        // is still shown.
        try {
            tips.setText(HighlightTextUtil.highlight(rawString, new int[]{highlightColor}, new String[]{accountHighLight}));
        } catch (Exception e) {
            e.printStackTrace();
            tips.setText(rawString);
        }

        final EditText verifyCode = view.findViewById(R.id.netease_mpay_oversea__hydra_email_code);
        editTexts.add(verifyCode);

        final ImageView delete = view.findViewById(R.id.netease_mpay_oversea__email_delete);
        delete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                verifyCode.setText("");
            }
        });
        delete.setVisibility(View.GONE);
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
        });
        // The resend text starts disabled and the countdown starts right after it is assigned,
        // because a code was already sent before this page opened.
        resendText = view.findViewById(R.id.netease_mpay_oversea__code_retry);
        resendText.setEnabled(false);
        resendText.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                // Resends to the account read from the entrance when the view was created, not to
                // the contents of any field.
                sendCode(account);
            }
        });
        startCountdown();

        Button positive = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Bind takes priority over reset for the button label; every remaining scene shows the
        // login label.
        if (isBind) {
            positive.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if (isReset) {
            positive.setText(activity.getString(R.string.netease_mpay_oversea__verify_email));
        } else {
            positive.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        positive.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                final String code = verifyCode.getText().toString().trim();
                // Rejects an empty code or a code longer than 16 characters; for example, a
                // 17-character paste shows the format-error toast and sends nothing.
                if (TextUtils.isEmpty(code) || code.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_code_format_error));
                    return;
                }
                // NT_EMAIL accounts submit through EmailCodeVerifyTask, and every other type
                // submits through LoginTask or AccountTask.
                if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
                    submitVerifyCode(isReset, account, code, isBind);
                } else {
                    submitEmailCode(code, isReset, account, verifyCode, isBind);
                }
            }
        });

        return view;
    }

    /**
     * Checks the code for NT_EMAIL accounts. BIND_RESET_PWD is checked first, using the stored
     * account's credentials; the reset page uses password-reset mode; every other scene checks the
     * code together with the password held on the entrance.
     */
    private void submitVerifyCode(boolean isReset, final String account, final String code, final boolean isBind) {
        if (loginData.action == AccountAction.BIND_RESET_PWD) {
            AccountInfo currentAccount = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
            if (currentAccount == null) {
                return;
            }

            LoadingDialog.getInstance().show(activity);
            new EmailCodeVerifyTask(activity, account, code, loginData.action, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    cancelCountdown();
                    ((LoginParams) entrance).setToken(result.token);
                    pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setCredentials(currentAccount.userId, currentAccount.token).execute();
        } else if (isReset) {
            LoadingDialog.getInstance().show(activity);
            new EmailCodeVerifyTask(activity, account, code, loginData.action, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    cancelCountdown();
                    ((LoginParams) entrance).setToken(result.token);
                    pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setPasswordResetMode().execute();
        } else {
            LoadingDialog.getInstance().show(activity);
            // The password is read once from the entrance and reused both for the check and for
            // the bind or third-party callback that follows.
            final String password = ((LoginParams) entrance).getPassword();
            new EmailCodeVerifyTask(activity, account, code, loginData.action, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // On the bind path the loading dialog stays up, because submitEmailLogin's
                    // callbacks dismiss it. The login path dismisses it here and returns to the
                    // return-key page before notifying the third party with the account and
                    // password.
                    if (isBind) {
                        submitEmailLogin(account, password);
                    }else{
                        LoadingDialog.getInstance().dismiss();
                        pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
                        ((LoginParams) entrance).getThirdParty().onSuccess(account, password, null);
                    }
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setPassword(password).execute();
        }
    }

    /**
     * Checks the code for accounts that are not NT_EMAIL. Resets and BIND_RESET_PWD use
     * LoginTask.startWithEmail and store its VerifyResult for the new-password page, and every
     * other scene uses AccountTask with the local credentials when a stored account exists.
     */
    private void submitEmailCode(final String code, boolean isReset, final String account, final EditText verifyCode, final boolean isBind) {
        if (isReset || loginData.action == AccountAction.BIND_RESET_PWD) {
            LoadingDialog.getInstance().show(activity);
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult result) {
                    LoadingDialog.getInstance().dismiss();
                    ((LoginParams) entrance).setVerifyResult(result);
                    cancelCountdown();
                    pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
                }

                @Override
                public void onFailed(int reason, String msg) {
                    LoadingDialog.getInstance().dismiss();
                    toast(msg);
                }
            }).startWithEmail(account, code);
            return;
        }

        // A missing stored account leaves both the uid and the token null, and they are passed to
        // setBinding as null.
        AccountInfo info = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        String currentUID = null;
        String currentToken = null;
        if (info != null) {
            currentUID = info.userId;
            currentToken = info.token;
        }

        LoadingDialog.getInstance().show(activity);
        // Sends the trimmed code that passed validation.
        new AccountTask(activity, account, code, new ResultCallback2<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LoadingDialog.getInstance().dismiss();
                cancelCountdown();
                // Navigation only happens when the entrance is a LoginParams; otherwise success
                // just dismisses the dialog and stops the countdown.
                if (entrance instanceof LoginParams) {
                    LoginParams params = (LoginParams) entrance;
                    VerifyResult verifyResult = params.getVerifyResult();
                    if (isBind){
                        pageManager.showItem(LoginDialogFactory.createResultParams(activity, tabItem.parentKey, params.getReturnKey(), loginData, params));
                    }else {
                        // With no verify result stored for the account, the page's email goes on alone.
                        pageManager.showItemByKey(params.getReturnKey());
                        params.getThirdParty().onSuccess(verifyResult != null ? verifyResult.account : account, verifyResult != null ? verifyResult.token : null, null);
                    }
                }
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                LoadingDialog.getInstance().dismiss();
                handleError(error);
            }
        }).setBinding(isBind, currentUID, currentToken).execute();
    }

    @Override
    public String getPageName() {
        // No page name is reported for this page.
        return null;
    }
}
