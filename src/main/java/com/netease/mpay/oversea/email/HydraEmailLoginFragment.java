/*
 * Runs an email-and-password sign-in page and reports its outcome to the third-party callback held
 * by the LoginParams entrance. A login click trims and validates both fields and stores them on
 * the entrance. dispatchLogin then picks a path by account type: NT_EMAIL hands the raw
 * credentials straight to the callback, and any other type runs a LoginTask as HYDRA_EMAIL and
 * passes on the verified account and token. The back key and the title-bar back button both go
 * through failLogin, which navigates away and reports failure with code 10006. Every path except
 * the guarded login click casts entrance to LoginParams, so the page needs such an entrance.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.viewmodel.Event;
import com.netease.mpay.oversea.viewmodel.Session;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class HydraEmailLoginFragment extends BasePage {


    /**
     * Only NT_EMAIL takes the local path; every other account type is logged in through LoginTask.
     */
    private void dispatchLogin(String email, String pwd) {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            loginNtEmail(email, pwd);
        } else {
            loginHydraEmail(email, pwd);
        }
    }

    /**
     * No network call is made here; the page stack is unwound to the page to return to and the
     * plain email and password go to the third-party callback.
     */
    private void loginNtEmail(String email, String pwd) {
        // Navigation is requested before onSuccess, and nothing is verified first, so the callback
        // gets exactly what the user typed after trimming.
        pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
        ((LoginParams) entrance).getThirdParty().onSuccess(email, pwd, null);
    }

    /**
     * Serves both back paths and navigates away before sending the failure, so the user is not
     * left on this page.
     */
    private void failLogin() {
        String returnKey = ((LoginParams) entrance).getReturnKey();
        // With no return key there is no page to return to, so a loading page is opened in its
        // place.
        if (TextUtils.isEmpty(returnKey)) {
            pageManager.showItem(TabItem.createLoading(loginData));
        } else {
            pageManager.showItemByKey(returnKey);
        }
        // The error text is the connect-error string with the account-name string substituted into
        // it.
        String accountName = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);

        String errorText = activity.getString(R.string.netease_mpay_oversea__login_connect_err, accountName);

        ((LoginParams) entrance).getThirdParty().onFailed(10006, errorText);
    }

    /**
     * Returning true consumes the back key, so only failLogin decides where the user goes next.
     */
    @Override
    public boolean onBackPressed() {
        failLogin();
        return true;
    }

    /**
     * On success the page stack is unwound.
     */
    private void loginHydraEmail(String account, String pwd) {
        // The dialog is shown before the task starts and dismissed in both callbacks, so every
        // finished request clears it.
        LoadingDialog.getInstance().show(activity);

        LoginTask loginTask = new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult verifyResult) {
                // After dismissing, the VerifyResult is stored on the entrance before navigating;
                // HydraEmailLoginResultFragment.completeLogin later reads the account and token
                // back from there.
                LoadingDialog.getInstance().dismiss();
                ((LoginParams) entrance).setVerifyResult(verifyResult);

                pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
                ((LoginParams) entrance).getThirdParty().onSuccess(verifyResult.account, verifyResult.token, null);
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the page stays open with its fields as typed, so the user can correct
                // them and press login again; the message from the task is shown as is.
                LoadingDialog.getInstance().dismiss();
                toast(message);
            }

        });
        // The task always uses HYDRA_EMAIL, since only types other than NT_EMAIL reach this
        // method.
        loginTask.startWithAccount(AccountType.HYDRA_EMAIL, account, pwd);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // hidden when the page first appears.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View contentView = layoutInflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email, viewGroup, false);
        ImageView tabBackBtn = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        tabBackBtn.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                failLogin();
            }
        });
        // Hidden while this tab is a loading item, which leaves the hardware back key as the only
        // way out.
        tabBackBtn.setVisibility(tabItem.isLoading() ? View.GONE : View.VISIBLE);

        TextView title = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(tabItem.title);
        final EditText emailText = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Registered in the editTexts list kept by BasePage, as the password field is further
        // down.
        editTexts.add(emailText);

        final ImageView emailDelete = contentView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                emailText.setText("");
            }
        });
        // Starts hidden because the field starts empty; the watcher below shows it once text
        // exists.
        emailDelete.setVisibility(View.GONE);

        emailText.addTextChangedListener(new TextWatcher() {

                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 // Checked after every edit, so clearing through the
                                                 // delete icon also hides the icon again.
                                                 if (s.length() > 0) {
                                                     emailDelete.setVisibility(View.VISIBLE);
                                                 } else {
                                                     emailDelete.setVisibility(View.GONE);
                                                 }
                                             }
                                         }
        );


        final EditText passwordText = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        editTexts.add(passwordText);

        final ImageView passwordDelete = contentView.findViewById(R.id.netease_mpay_oversea__password_delete);
        passwordDelete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                passwordText.setText("");
            }
        });
        // Same pattern as the email field: hidden while empty, shown by the watcher once there is
        // text.
        passwordDelete.setVisibility(View.GONE);

        passwordText.addTextChangedListener(new TextWatcher() {

                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    if (s.length() > 0) {
                                                        passwordDelete.setVisibility(View.VISIBLE);
                                                    } else {
                                                        passwordDelete.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
        );

        ToggleButton passwordEye = contentView.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordEye.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means visible: HideReturnsTransformationMethod shows the characters and
                // PasswordTransformationMethod masks them.
                passwordText.setTransformationMethod(isChecked ?
                        HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the caret after the last character once the display changes, so typing
                // continues at the end.
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        Button loginBtn = contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        loginBtn.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                // Both values are trimmed, so a password typed as "  abc123  " is checked and sent
                // as "abc123".
                String email = emailText.getText().toString().trim();
                String pwd = passwordText.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure with a single toast:
                // empty email, empty password, email format, password format, then length.
                if (TextUtils.isEmpty(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                }

                if (!EmailUtils.isValidEmail(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                if (!HighlightTextUtil.isValidPassword(pwd)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                // Length must be 6 to 16 inclusive after trimming: "abc12" (5) is rejected,
                // "abcdef" (6) and any 16-character password pass, and 17 characters fail.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                // Credentials are stored before dispatch so later pages can read them;
                // HydraEmailLoginResultFragment.handleEmailLogin passes getAccount and getPassword
                // to the callback. Without a LoginParams entrance, a valid click does nothing.
                if (entrance instanceof LoginParams) {
                    ((LoginParams) entrance).setCredentials(email, pwd);
                    dispatchLogin(email, pwd);
                }
            }
        });

        TextView register = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_register);
        register.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                // Opens the register page, which LoginDialogFactory builds from this page's
                // loginData and its LoginParams.
                pageManager.showItem(LoginDialogFactory.createRegisterParams(activity, loginData, (LoginParams) entrance));
            }
        });
        TextView resetPassword = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset);
        resetPassword.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                // Passes on the return key, account type and third-party callback so the reset
                // flow can return to the same place.
                pageManager.showItem(LoginDialogFactory.createResetParams(activity, entrance.key,
                        ((LoginParams) entrance).getReturnKey(), ((LoginParams) entrance).getAccountType(), loginData, ((LoginParams) entrance).getThirdParty()));
            }
        });
        return contentView;
    }

    @Override
    public void onResult(Event event) {
        // Only Session events are handled: a session that is not logged in has its getAccount text
        // shown as a toast, and all other events are ignored.
        if (event instanceof Session) {
            Session session = (Session) event;
            if (!session.isLoggedIn()) {
                toast(session.getAccount());
            }
        }
    }

    @Override
    public String getPageName() {
        // Returns null, so this page reports no name.
        return null;
    }
}
