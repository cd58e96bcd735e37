/*
 * Runs the email sign-up form: it checks the entered email, password and optional policy consent,
 * then either registers a new account or binds the email to an existing one. The button handler in
 * createView validates input and stores it. It then calls submitRegister, which picks the
 * email-code path (registerEmail) for the NT_EMAIL account type and the direct account path
 * (registerAccount) for any other type. Each remote call shows the shared LoadingDialog first and
 * dismisses it in both callbacks. Success either moves on to the verification page or, for a
 * direct bind, returns to the dialog's return key.
 */
package com.netease.mpay.oversea.login.email;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.config.remote.policy.PolicyConfig;
import com.netease.mpay.oversea.config.remote.policy.PolicyItem;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.db.AccountDatabase;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.WebLauncher;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LinkSpan;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class EmailRegisterPage extends BasePage {

    /**
     * Chooses the flow by the entrance's account type: NT_EMAIL sends a verification code first,
     * while every other type creates or binds the account at once.
     */
    private void submitRegister(String email, String password, boolean isBind) {
        if (AccountType.NT_EMAIL == ((LoginParams)entrance).getAccountType()) {
            registerEmail(email, password, isBind);
        } else {
            registerAccount(email, password, isBind);
        }
    }

    /**
     * Both branches request a code for the new address and then open the verification page. They
     * differ in the back key passed to that page (the parent key for bind, this tab's name for
     * register) and in how the request is flagged.
     */
    private void registerEmail(String newMail, String password, boolean isBind) {
        if (isBind) {
            // Binding needs the locally stored current account, because its user id and token go
            // with the request.
            AccountInfo info = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
            // No local account means nothing to bind to, so the method returns without a message
            // and before any loading dialog is shown.
            if (info == null) {
                return;
            }
            LoadingDialog.getInstance().show(activity);
            // The request carries the logged-in user's id and token, which ties the code to the
            // existing account rather than to a new registration.
            new EmailSendRequest(activity, newMail, loginData.action, false, new ResultCallback2<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.parentKey, ((LoginParams) entrance).getReturnKey(), new TransmissionData.LoginData(newMail, loginData.action, loginData.getCallback()), (LoginParams) entrance));
                }

                @Override
                public void onFailed(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    // Failures are passed whole to the shared error handler instead of being shown
                    // as a raw message.
                    handleError(error);
                }
            }).withAccount(info.userId, info.token).execute();
        } else {
            LoadingDialog.getInstance().show(activity);
            // Flagged with asRegister, so the code is requested for creating a new account, with
            // no session attached.
            new EmailSendRequest(activity, newMail, loginData.action, false, new ResultCallback2<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), new TransmissionData.LoginData(newMail, loginData.action, loginData.getCallback()), (LoginParams) entrance));
                }

                @Override
                public void onFailed(int code, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asRegister().execute();
        }
    }

    private void registerAccount(final String newMail, String password, final boolean isBind) {
        // The session token comes from the account history when the action uses a named account,
        // and from the current account otherwise. With no such account, as on the NT path, the
        // method returns without any feedback or loading dialog.
        if (isBind) {
            AccountInfo current;
            if (AccountAction.usesNamedAccount(loginData.action)) {
                current = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).getAccountHistoryStore().find(loginData.userId);
            } else {
                current = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
            }
            if (current == null) {
                return;
            }
            String session = current.token;
            // Looks up the record stored for this session. If its email already equals the one
            // typed, the bind is refused before any network call, so the loading dialog is never
            // left showing.
            VerifyResult result = AccountDatabase.getInstance(activity, SdkContext.getInstance().getGameId()).findBySession(session);
            if (result != null && TextUtils.equals(newMail, result.email)) {
                toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_exists_error));
                return;
            }

            // The dialog is shown only after every early return above, so each path that opens it
            // reaches a callback that closes it.
            LoadingDialog.getInstance().show(activity);

            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult verifyResult) {
                    LoadingDialog.getInstance().dismiss();
                    ((LoginParams) entrance).setVerifyResult(verifyResult);

                    // A successful bind ends the whole dialog and reports success straight to the
                    // caller.
                    pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
                    ((LoginParams) entrance).getThirdParty().onSuccess(verifyResult.account, verifyResult.token, null);
                }

                @Override
                public void onFailed(int code, String message) {
                    LoadingDialog.getInstance().dismiss();
                    toast(message);
                }
            }).bind(newMail, password, session);
        } else {
            LoadingDialog.getInstance().show(activity);

            // Creates a new account directly with the typed email and password. The returned
            // verify result is stored on the entrance so the next page can use it.
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(VerifyResult verifyResult) {
                    LoadingDialog.getInstance().dismiss();

                    ((LoginParams) entrance).setVerifyResult(verifyResult);
                    // Unlike the bind branch, a new registration continues to the verification
                    // page, whose back key is the parent tab.
                    pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.parentKey, ((LoginParams) entrance).getReturnKey(), new TransmissionData.LoginData(newMail, loginData.action, loginData.getCallback()), (LoginParams) entrance));
                }

                @Override
                public void onFailed(int code, String message) {
                    LoadingDialog.getInstance().dismiss();
                    toast(message);
                }
            }).register(newMail, password);
        }
    }

    /**
     * Builds the form and wires all its listeners. No request is sent until the positive button
     * passes every check in its handler.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_register, container, false);
        TextView backTextView = rootView.findViewById(R.id.netease_mpay_oversea__back);
        backTextView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Leaving by the back link clears the runtime input cache before the previous page
                // is restored.
                SdkContext.getRuntime().getInputCache().clear();
                pageManager.restoreCurrent();
            }
        });
        // Some actions forbid going back; for those the link is removed entirely, and
        // onBackPressed refuses in the same way.
        if (AccountAction.isBackDisabled(loginData.action)) {
            backTextView.setVisibility(View.GONE);
        }

        TextView closeTextView = rootView.findViewById(R.id.netease_mpay_oversea__close);
        closeTextView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                SdkContext.getRuntime().getInputCache().clear();
                // Close ends the whole dialog, not just this page, and reports a cancel to the
                // third-party callback.
                pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
                ((LoginParams) entrance).getThirdParty().onCancel();
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.netease_mpay_oversea__title);
        titleTextView.setText(tabItem.title);

        final EditText emailEditText = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Prefills the field with any value saved under "account" by an earlier submit.
        emailEditText.setText(getString("account"));
        editTexts.add(emailEditText);
        final ImageView emailDeleteImageView = rootView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDeleteImageView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                emailEditText.setText("");
            }
        });
        // The clear icon starts hidden; from then on the watcher below keeps it in step with
        // whether the field has text.
        emailDeleteImageView.setVisibility(View.GONE);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    //如果输入框不为空，那么就让我们的deleteButton显示出来，这样我们就可以点击执行删除内容了
                    emailDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    //否则如果输入框为空，就隐藏我们的删除按钮
                    emailDeleteImageView.setVisibility(View.GONE);
                }
            }
        });


        final EditText passwordEditText = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        // Prefilled from the value saved under "pwd", which the submit handler stores together
        // with the account.
        passwordEditText.setText(getString("pwd"));
        editTexts.add(passwordEditText);
        final ImageView passwordDeleteImageView = rootView.findViewById(R.id.netease_mpay_oversea__password_delete);
        passwordDeleteImageView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                passwordEditText.setText("");
            }
        });
        passwordDeleteImageView.setVisibility(View.GONE);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                     //如果输入框不为空，那么就让我们的deleteButton显示出来，这样我们就可以点击执行删除内容了
                    passwordDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    //否则如果输入框为空，就隐藏我们的删除按钮
                    passwordDeleteImageView.setVisibility(View.GONE);
                }
            }
        });
        // The eye toggle switches between plain and masked display of the same text; the stored
        // value is not touched.
        ToggleButton passwordEye = rootView.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //选择状态 显示明文--设置为可见的密码
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    //默认状态 隐藏密码
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });



        final ToggleButton policyCheck = rootView.findViewById(R.id.netease_mpay_oversea__policy_check);
        final TextView policyText = rootView.findViewById(R.id.netease_mpay_oversea__policy_text);
        // The policy texts and links come from the remote login config for this account type. A
        // null config or null item counts as empty text.
        PolicyConfig config = SdkContext.getRuntime().getLoginConfig(((LoginParams) entrance).getAccountType()).policyConfig;
        PolicyItem first = (config != null) ? config.first : null;
        final PolicyItem second = (config != null) ? config.second : null;

        final String firstPolicyText = (first != null && !TextUtils.isEmpty(first.text)) ? first.text : "";
        final String secondPolicyText = (second != null && !TextUtils.isEmpty(second.text)) ? second.text : "";
        final boolean isPolicyRequired;
        // With no policy text at all, the checkbox and text are made INVISIBLE, so they keep their
        // layout space. Consent is then not required at submit.
        if (TextUtils.isEmpty(firstPolicyText) && TextUtils.isEmpty(secondPolicyText)) {
            policyText.setVisibility(View.INVISIBLE);
            policyCheck.setVisibility(View.INVISIBLE);
            isPolicyRequired = false;
        } else {
            isPolicyRequired = true;
            // Wiring this listener only in the policy branch means tracking fires only when a
            // consent box is actually in use.
            policyCheck.setOnCheckedChangeListener(EmailRegisterPage::onPolicyCheckedChanged);
            // The two policy texts are formatted into one localized sentence. The same strings are
            // then highlighted inside it, so the highlight relies on them appearing in the
            // formatted result.
            String policyFullText = activity.getString(R.string.netease_mpay_oversea__hydra_email_policy, firstPolicyText, secondPolicyText);
            int policyTextColor = activity.getResources().getColor(R.color.netease_mpay_oversea__login_email_privacy_highlight);
            try {
                LinkSpan firstPolicySpan = new LinkSpan() {
                    @Override
                    public void onLinkClick(View widget) {
                        // Each link opens its page only when the config gives a non-empty URL;
                        // otherwise a tap on the link does nothing.
                        if (first != null && !TextUtils.isEmpty(first.url)) {
                            WebLauncher.open(activity, new TransmissionData.VerifyWebData(first.url, null));
                        }
                    }
                };
                LinkSpan secondPolicySpan = new LinkSpan() {
                    @Override
                    public void onLinkClick(View widget) {
                        if (second != null && !TextUtils.isEmpty(second.url)) {
                            WebLauncher.open(activity, new TransmissionData.VerifyWebData(second.url, null));
                        }
                    }
                };
                // Applies the same colour and one clickable span to each policy text in turn,
                // pairing the arrays by index: first text with first span, second with second.
                SpannableString desc = HighlightTextUtil.highlight(policyFullText,
                        new int[]{policyTextColor, policyTextColor}, 
                        new String[]{firstPolicyText, secondPolicyText}, 
                        new ClickableSpan[]{firstPolicySpan, secondPolicySpan});
                // LinkMovementMethod is required for the clickable spans to get taps. The
                // transparent highlight keeps a tapped link from being tinted.
                policyText.setMovementMethod(LinkMovementMethod.getInstance());
                policyText.setHighlightColor(Color.TRANSPARENT);
                policyText.setText(desc);
                // A tap on the text outside a link flips the consent box, so the whole sentence
                // works as the checkbox label.
                policyText.setOnClickListener(new SimpleClickListener() {
                    @Override
                    protected void onSingleClick(View v) {
                        policyCheck.setChecked(!policyCheck.isChecked());
                    }
                });
            } catch (Exception e) {
                // If building the links fails, the plain sentence is shown without links, but
                // consent is still required because isPolicyRequired is already true.
                e.printStackTrace();
                policyText.setText(policyFullText);
            }
        }

        // 完成按钮
        Button positiveButton = rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Checks run in a fixed order and stop at the first failure: empty email, empty password,
        // email format, password characters, password length, then consent. Only one message is
        // shown per tap.
        positiveButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both inputs are trimmed first, so every later check sees the trimmed text; for
                // example, "  abc123 " is checked and sent as "abc123".
                final String newMail = emailEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();

                if (TextUtils.isEmpty(newMail)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_hint));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__set_password));
                    return;
                }

                if (!EmailUtils.isValidEmail(newMail)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                if (!HighlightTextUtil.isValidPassword(password)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // The length must be 6 to 16 after trimming: "abc12" (5) and a 17-character
                // password are both rejected, while "abcdef" passes.
                if (password.length() < 6 || password.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                // Consent is checked only when a policy was shown. The message is filled with the
                // same two policy texts as the sentence.
                if (isPolicyRequired && !policyCheck.isChecked()) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_policy_error, firstPolicyText, secondPolicyText));
                    return;
                }

                // The trimmed values are saved before submitting, so reopening the form prefills
                // what was last sent even if the request fails.
                putValue("account", newMail);
                putValue("pwd", password);

                ((LoginParams) entrance).setCredentials(newMail, password);
                // Exactly three actions count as binding an existing account; every other action
                // registers a new one.
                final boolean isBind = loginData.action == AccountAction.BIND_USER || loginData.action == AccountAction.API_BIND || loginData.action == AccountAction.QUICK_LOGIN_BIND;
                submitRegister(newMail, password, isBind);
            }
        });

        return rootView;
    }

    /**
     * Returns true once it has handled the back press itself. When back is disabled it returns
     * false and does nothing here, so the caller decides what happens.
     */
    @Override
    public boolean onBackPressed() {
        if (!AccountAction.isBackDisabled(loginData.action)) {
            SdkContext.getRuntime().getInputCache().clear();
            pageManager.restoreCurrent();
            return true;
        }
        return false;
    }

    /**
     * Ignores both arguments and sends the same tracking event whether the box was checked or
     * unchecked.
     */
    private static void onPolicyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EventTracker.track(1);
    }

    /**
     * This page reports no page name.
     */
    @Override
    public String getPageName() {
        return null;
    }
}
