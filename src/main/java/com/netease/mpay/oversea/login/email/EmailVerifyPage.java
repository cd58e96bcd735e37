/*
 * Runs the code-entry step after an emailed code was sent. Building the view starts a 60-second
 * resend lock at once, shows the target address, and wires up resend and submit. Each action first
 * checks whether LoginParams holds an NT_EMAIL account: NT_EMAIL uses EmailSendRequest and
 * EmailCodeVerifyTask, and other types use LoginTask or AccountTask. The countDownTimer and
 * resendView fields link the view to the countdown methods, and back and close stop the timer
 * before leaving. Results leave through pageManager: a new-password page, a bind result page, or
 * the return key plus the third-party success callback.
 */
package com.netease.mpay.oversea.login.email;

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
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.AccountTask;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailCodeVerifyTask;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

/**
 * Page where the user enters the emailed code. The same page serves login, register, bind and
 * password-reset flows, picked from tabItem.parentKey and loginData.action when the view is
 * built.
 */
public class EmailVerifyPage extends BasePage {

    /**
     * The current resend timer. It is null until the first startResendCountdown call and is
     * replaced on each restart.
     */
    private CountDownTimer countDownTimer;
    /**
     * Kept as a field so the timer callbacks can update the resend control, and each of those
     * callbacks checks it for null first.
     */
    private TextView resendView;

    /**
     * The isPasswordReset argument only chooses between the password-reset send (asPasswordReset)
     * and the login send (asLogin).
     */
    private void requestEmailCodeByService(boolean isPasswordReset, String email) {
        if (isPasswordReset) {
            LoadingDialog.getInstance().show(activity);
            // The fourth argument is true here and false in the login branch below. Apart from
            // that and the mode call, both branches share callbacks that restart the lock after a
            // successful send.
            new EmailSendRequest(activity, email, loginData.action, true, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startResendCountdown();
                }

                @Override
                public void onError(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asPasswordReset().execute();
        } else {
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, email, loginData.action, false, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startResendCountdown();
                }

                @Override
                public void onError(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asLogin().execute();
        }
    }

    /**
     * Entry point for resending. The same account-type test used for submission picks the sender,
     * and isPasswordReset is passed on unchanged.
     */
    private void requestEmailCode(boolean isPasswordReset, String email) {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            requestEmailCodeByService(isPasswordReset, email);
        } else {
            requestEmailCodeByTask(isPasswordReset, email);
        }
    }

    // Locks the resend button for 60 seconds and shows the remaining time
    private void startResendCountdown() {
        if(resendView != null) {
            resendView.setEnabled(false);
        }
        // Counts down 60 000 ms in 1 000 ms ticks. The new timer replaces the field, so
        // cancelResendCountdown can only stop the most recent one.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                if(resendView != null) {
                    // Clears the tab's expanded flag when the lock ends, as cancelResendCountdown
                    // also does.
                    EmailVerifyPage.this.tabItem.expanded = false;
                    resendView.setEnabled(true);
                    resendView.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__login_popup_edit));
                    resendView.setText(activity.getString(R.string.netease_mpay_oversea__resend));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 42 700 ms left shows "42s".
                String countdownContent = (millisUntilFinished / 1000) + "s";
                if(resendView != null) {
                    resendView.setTextColor(activity.getResources().getColor(R.color.netease_mpay_oversea__login_email_inputbox_countdown));
                    resendView.setText(countdownContent);
                }
            }
        }.start();
    }

    /**
     * The timer is cancelled on successful verification and on back or close, just before leaving
     * this page. With no timer yet, nothing happens and expanded is left as it is.
     */
    private void cancelResendCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            tabItem.expanded = false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // The mode flags are read once when the view is built and captured by the listeners. Reset
        // and register come from the parent tab key, and bind comes from the action in loginData.
        final boolean isPasswordReset = tabItem.parentKey.equals("hydra_email_password_reset");
        final boolean isBindEmail = AccountAction.isBind(loginData.action);
        final boolean isRegister = tabItem.parentKey.equals("hydra_email_register");
        View contentView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_verify, parent,
                false);
        TextView backView = contentView.findViewById(R.id.netease_mpay_oversea__back);
        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onClicked(View v) {
                cancelResendCountdown();
                pageManager.restoreCurrent();
            }
        });

        // Forces the back control to be visible, whatever the layout sets.
        backView.setVisibility(View.VISIBLE);

        TextView closeView = contentView.findViewById(R.id.netease_mpay_oversea__close);
        closeView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                cancelResendCountdown();
                // After stopping the timer, close returns to the page stored as the return key and
                // reports a cancel to the third-party callback.
                pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
                ((LoginParams)entrance).getThirdParty().onCancel();
            }
        });

        TextView titleView = contentView.findViewById(R.id.netease_mpay_oversea__title);
        titleView.setText(tabItem.title);

        TextView messageView = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_verify_message);
        // The address comes from LoginParams and is reused for the message, for resends and for
        // submits.
        final String account = ((LoginParams)entrance).getAccount();
        String showedEmailAccount;
        // A new registration shows the full address; every other mode masks it through
        // EmailUtils.mask.
        if(isRegister){
            showedEmailAccount = account;
        }
        else {
            showedEmailAccount = EmailUtils.mask(account);
        }
        String tips = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, showedEmailAccount);

        int highlightColor = activity.getResources().getColor(R.color.netease_mpay_oversea__login_popup_text_highlight);
        // If highlighting the address inside the tip throws, the exception is printed and the
        // plain tip is shown instead.
        try {
            messageView.setText(HighlightTextUtil.highlight(tips, new int[]{highlightColor}, new String[]{showedEmailAccount}));
        } catch (Exception e) {
            e.printStackTrace();
            messageView.setText(tips);
        }

        final EditText emailCodeView = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_code);
        editTexts.add(emailCodeView);

        final ImageView emailCleanView = contentView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailCleanView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                emailCodeView.setText("");
            }
        });
        emailCleanView.setVisibility(View.GONE);
        emailCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailCleanView.setVisibility(View.VISIBLE);
                } else {
                    emailCleanView.setVisibility(View.GONE);
                }
            }
        });

        // Assigned before startResendCountdown below, so the timer's first tick already has a view
        // to update.
        resendView = contentView.findViewById(R.id.netease_mpay_oversea__code_retry);
        resendView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                requestEmailCode(isPasswordReset, account);
            }
        });
        // The lock starts as soon as the view is built, without sending anything from this page.
        startResendCountdown();

        Button positiveButton = contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Button text precedence: bind wins over password reset, and login is the fallback.
        if(isBindEmail){
            positiveButton.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if(isPasswordReset) {
            positiveButton.setText(activity.getString(R.string.netease_mpay_oversea__verify_email));
        } else {
            positiveButton.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        positiveButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onClicked(View v) {
                String emailCode = emailCodeView.getText().toString().trim();
                // The trimmed code must be 1 to 16 characters long. A 17-character paste, for
                // example, gets the format-error toast and no request is made.
                if (TextUtils.isEmpty(emailCode)
                        || emailCode.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_code_format_error));
                    return;
                }

                // The flags captured above decide both which service is called and which page
                // follows.
                dispatchEmailVerification(account, emailCode, isBindEmail, isPasswordReset);
            }
        });
        return contentView;
    }

    // NT email accounts are verified through the email service, others through the account tasks
    private void dispatchEmailVerification(String email, String code, boolean isBindEmail, boolean isPasswordReset) {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            submitEmailCode(email, code, isPasswordReset);
        } else {
            submitEmailVerification(email, code, isBindEmail, isPasswordReset);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back stops the timer and steps back. When the tab has no parent key, the whole flow is
        // also reported as cancelled, and returning true consumes the press.
        cancelResendCountdown();
        pageManager.restoreCurrent();
        if (TextUtils.isEmpty(tabItem.parentKey)) {
            ((LoginParams)entrance).getThirdParty().onCancel();
        }
        return true;
    }

    /**
     * The forgot-password path sends a fresh code for the account. The other path resends using
     * the VerifyResult stored in LoginParams, which must already be set.
     */
    private void requestEmailCodeByTask(boolean isForgotPassword, String account) {
        // Both branches restart the lock on success and toast the task's failure text. They differ
        // only in calling sendCodeTo with the address versus startWithSession with the stored
        // VerifyResult.
        if (isForgotPassword) {
            LoadingDialog.getInstance().show(activity);
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startResendCountdown();
                }

                @Override
                public void onFailed(int retCode, String reason) {
                    LoadingDialog.getInstance().dismiss();
                    toast(reason);
                }
            }).sendCodeTo(account);
        } else {
            LoadingDialog.getInstance().show(activity);
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult result) {
                    LoadingDialog.getInstance().dismiss();
                    startResendCountdown();
                }

                @Override
                public void onFailed(int retCode, String reason) {
                    LoadingDialog.getInstance().dismiss();
                    toast(reason);
                }
            }).startWithSession(((LoginParams)entrance).getVerifyResult());
        }
    }

    /**
     * NT_EMAIL submission. For password reset, the returned token is stored in LoginParams before
     * the new-password page opens. For login, the stored password is handed to the task and
     * reported together with the address on success.
     */
    private void submitEmailCode(String email, String code, boolean isPasswordReset) {
        if (isPasswordReset) {
            LoadingDialog.getInstance().show(activity);
            new EmailCodeVerifyTask(activity, email, code, loginData.action, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    cancelResendCountdown();
                    ((LoginParams)entrance).setToken(result.token);
                    pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name,
                            ((LoginParams)entrance).getReturnKey(), loginData, (LoginParams)entrance));
                }

                @Override
                public void onError(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asPasswordReset().execute();
        } else {
            LoadingDialog.getInstance().show(activity);
            // Read before the request, so the callback reports the same password that was sent
            // with the code.
            final String password = ((LoginParams)entrance).getPassword();
            new EmailCodeVerifyTask(activity, email, code, loginData.action, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    cancelResendCountdown();

                    // Navigates to the return key before calling the third-party success callback.
                    pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
                    ((LoginParams)entrance).getThirdParty().onSuccess(email, password, null);
                }

                @Override
                public void onError(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).withPassword(password).execute();
        }
    }

    /**
     * Submission for accounts that are not NT_EMAIL. Password reset goes through
     * LoginTask.startWithEmail, and every other mode goes through AccountTask with the account and
     * code.
     */
    private void submitEmailVerification(String account, String code, final boolean isBindEmail, boolean isPasswordReset) {
        if (isPasswordReset) {
            LoadingDialog.getInstance().show(activity);
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult result) {
                    LoadingDialog.getInstance().dismiss();

                    ((LoginParams)entrance).setVerifyResult(result);

                    pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name,
                            ((LoginParams)entrance).getReturnKey(), loginData, (LoginParams)entrance));
                }

                @Override
                public void onFailed(int retCode, String reason) {
                    LoadingDialog.getInstance().dismiss();
                    toast(reason);
                }
            }).startWithEmail(account, code);
        } else {
            LoadingDialog.getInstance().show(activity);
            new AccountTask(activity, account, code, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    cancelResendCountdown();

                    // The success callback checks the type of entrance before the cast. verifyResult
                    // must be non-null in the login branch, because its account and token are
                    // read from it.
                    if (entrance instanceof LoginParams) {
                        VerifyResult verifyResult = ((LoginParams)entrance).getVerifyResult();
                        if (isBindEmail) {
                            // Bind shows a result page keyed by the parent tab, whereas the other
                            // next pages in this class use this tab's name.
                            pageManager.showItem(LoginDialogFactory.createResultParams(activity, tabItem.parentKey,
                                    ((LoginParams)entrance).getReturnKey(), loginData, (LoginParams)entrance));
                        } else {
                            pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
                            ((LoginParams)entrance).getThirdParty().onSuccess(verifyResult.account, verifyResult.token, null);
                        }
                    }
                }

                @Override
                public void onError(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).execute();
        }
    }
}
