/*
 * Runs the email login page: an email field and a password field, each with a clear icon shown
 * only while it holds text, a toggle that shows or masks the password, and links to the register
 * and password-reset pages. The login button checks the input in a fixed order, then branches on
 * the account type of the entrance, which is cast to LoginParams throughout. For NT_EMAIL the
 * typed credentials go straight back to the third-party callback. Any other type runs a LoginTask
 * behind a loading dialog, and its verify result is stored on the same params object for later
 * pages. The back button, the close button and the back key all report failure 10006 instead of
 * closing quietly.
 */
package com.netease.mpay.oversea.login.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class EmailLoginFragment extends BasePage {

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so it is not added to container here;
        // the returned view is attached by whoever calls createView.
        View view = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_login, container, false);
        // Back and close share one listener, so both report failure 10006 and switch pages rather
        // than just dismissing.
        view.findViewById(R.id.netease_mpay_oversea__back).setOnClickListener(backClickListener);
        view.findViewById(R.id.netease_mpay_oversea__close).setOnClickListener(backClickListener);
        ((TextView)view.findViewById(R.id.netease_mpay_oversea__title)).setText(tabItem.title);

        // Focus is placed on the root view instead of on either text field.
        view.requestFocus();

        final EditText emailText = view.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        editTexts.add(emailText);
        final ImageView emailDelete = view.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                emailText.setText("");
            }
        });
        // The clear icon starts hidden; the watcher below shows it once the field has text, and
        // clearing the field fires the watcher again, which hides it.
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
                // Example: typing "a" gives length 1, so the icon appears; tapping the icon sets
                // "", length becomes 0, and the icon is hidden again.
                if (s.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });


        final EditText passwordText = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_text);
        editTexts.add(passwordText);
        final ImageView passwordDelete = view.findViewById(R.id.netease_mpay_oversea__password_delete);
        passwordDelete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                passwordText.setText("");
            }
        });
        // Same scheme as the email field: hidden at first and toggled by the watcher below.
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
        });
        final ToggleButton passwordEye = view.findViewById(R.id.netease_mpay_oversea__password_eye);
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked means plain text (HideReturnsTransformationMethod only hides carriage
                // returns); unchecked masks every character.
                passwordText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Moves the cursor to the end after the display mode changes, so typing continues
                // after the last character.
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        final Button loginButton = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        loginButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                final String account = emailText.getText().toString().trim();
                final String password = passwordText.getText().toString().trim();

                // The checks stop at the first failure and show exactly one toast. The order is
                // empty email, empty password, email format, password characters, then password
                // length.
                if (TextUtils.isEmpty(account)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                }

                if (!EmailUtils.isValidEmail(account)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                if (!HighlightTextUtil.isValidPassword(password)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                // Accepted lengths are 6 to 16 inclusive: "abc12" (5) is rejected, "abcdef" (6)
                // passes, and a 17-character password is rejected.
                if (password.length() < 6 || password.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                }
                // If the entrance is not a LoginParams, valid input does nothing at all and no
                // toast is shown.
                if (entrance instanceof LoginParams) {
                    login(account, password);
                }
            }
        });

        final TextView registerButton = view.findViewById(R.id.netease_mpay_oversea__hydra_email_register);
        registerButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                openRegister();
            }
        });

        final TextView resetPasswordButton = view.findViewById(R.id.netease_mpay_oversea__hydra_email_password_reset);
        resetPasswordButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                openPasswordReset();
            }
        });
        return view;
    }

    private void login(String account, String password) {
        // Only NT_EMAIL skips the network; any other value, null included, takes the hydra path.
        if (AccountType.NT_EMAIL == ((LoginParams)entrance).getAccountType()) {
            finishNtEmailLogin(account, password);
        } else {
            loginHydra(account, password);
        }
    }

    /**
     * Returns to the page keyed by the return key, then hands the raw typed credentials to the
     * caller with a null third argument.
     */
    private void finishNtEmailLogin(String account, String password) {
        pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
        ((LoginParams)entrance).getThirdParty()
                .onSuccess(account, password, null);
    }

    /**
     * Shared by back, close and the back key. With no return key it shows a loading item;
     * otherwise it returns to that page. Either way the caller receives failure 10006.
     */
    private void reportLoginError() {
        final String returnKey = ((LoginParams)entrance).getReturnKey();
        if (TextUtils.isEmpty(returnKey)) {
            pageManager.showItem(TabItem.createLoading(loginData));
        } else {
            pageManager.showItemByKey(returnKey);
        }

        // The error text formats the connect-error string with the email-account label as its
        // argument, and the same text is built on the result page.
        final String errorMessage = activity
                .getString(R.string.netease_mpay_oversea__login_connect_err,
                        activity.getString(R.string.netease_mpay_oversea__hydra_email_account));
        ((LoginParams)entrance).getThirdParty().onFailed(10006,
                errorMessage);
    }

    private void openRegister() {
        // Unlike the reset flow, the whole entrance object is handed to the factory rather than
        // its separate fields.
        pageManager.showItem(LoginDialogFactory.createRegisterParams(activity, loginData,
                (LoginParams)entrance));
    }

    /**
     * Passes the current key, return key, account type and third-party callback along, so the
     * reset flow can return to the same caller.
     */
    private void openPasswordReset() {
        pageManager.showItem(LoginDialogFactory.createResetParams(activity, entrance.key,
                ((LoginParams)entrance).getReturnKey(), ((LoginParams)entrance).getAccountType(),
                loginData, ((LoginParams)entrance).getThirdParty()));
    }

    @Override
    public boolean onBackPressed() {
        reportLoginError();
        return true;
    }

    private View.OnClickListener backClickListener = new SimpleClickListener() {
        @Override
        public void onViewClick(View view) {
            reportLoginError();
        }
    };

    private void loginHydra(String account, String password) {
        final LoginParams params = (LoginParams) entrance;
        // Credentials are stored on the shared params before the task starts, so getAccount and
        // getPassword can read them back later.
        params.setCredentials(account, password);

        // The dialog is shown before the task starts, and both callbacks dismiss it first,
        // whichever way the task ends.
        LoadingDialog.getInstance().show(activity);
        LoginTask task = new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult result) {
                LoadingDialog.getInstance().dismiss();
                // On success the verify result replaces the stored one. The account and token
                // from that result, not the typed ones, go to the caller.
                pageManager.showItemByKey(params.getReturnKey());
                params.setVerifyResult(result);
                params.getThirdParty()
                        .onSuccess(result.account, result.token, null);
            }

            @Override
            public void onFailed(int error, String message) {
                LoadingDialog.getInstance().dismiss();
                // On failure the page stays open and the fields keep their text, so the user can
                // correct them and press login again.
                toast(message);
            }
        });
        // The task always uses HYDRA_EMAIL, whatever non-NT_EMAIL type the entrance carried.
        task.startWithAccount(AccountType.HYDRA_EMAIL, account, password);
    }

}
