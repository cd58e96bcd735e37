/*
 * Collects an email address, checks it, and asks the backend to send a verification code, then
 * opens the verify page built by LoginDialogFactory.createVerifyParams. The entered address is
 * stored both as a page value and on the shared LoginParams entrance, which the verify page reads
 * next. The entrance's account type chooses the send path: NT_EMAIL accounts use EmailSendRequest,
 * and other types use LoginTask.sendCodeTo. A LoadingDialog is shown while each request runs and
 * is dismissed on success and on failure. Both the title-bar back icon and the system back button
 * restore the previous page.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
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
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class EmailPasswordFragment extends BasePage {

    /**
     * Send path for accounts that are not NT_EMAIL. The VerifyResult returned on success is not
     * kept here, and the next page is built from the same entrance, whose account was set just
     * before sending.
     */
    private void sendCodeByTaskAndNavigate(final String account) {
        LoadingDialog.getInstance().show(activity);
        LoginTask task = new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult result) {
                LoadingDialog.getInstance().dismiss();
                // The verify page gets tabItem.name, the entrance's return key, loginData and the
                // entrance itself, so it carries the account and action forward.
                pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
            }

            @Override
            public void onFailed(int reason, String msg) {
                LoadingDialog.getInstance().dismiss();
                // Here failures arrive as a plain message and are shown as a toast, while the
                // EmailSendRequest paths pass an ApiError to handleError.
                toast(msg);
            }
        });
        task.sendCodeTo(account);
    }

    /**
     * Send path for NT_EMAIL accounts. Bind actions authorize the request with the account stored
     * for the current game id, and every other action sends it in password-reset mode without
     * credentials.
     */
    private void sendEmailCodeAndNavigate(final String account) {
        if (AccountAction.isBind(loginData.action)){
            // Loads the locally stored account for the SDK's game id; its userId and token are
            // attached through setCredentials below.
            AccountInfo currentAccount = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
            if (currentAccount == null) {
                // With no stored account the method returns before the loading dialog is shown, so
                // no request is sent and no message appears.
                return;
            }
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, account, loginData.action,true, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).setCredentials(currentAccount.userId, currentAccount.token).execute();
        }else {
            LoadingDialog.getInstance().show(activity);
            new EmailSendRequest(activity, account, loginData.action,true, new ResultCallback2<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    LoadingDialog.getInstance().dismiss();
                    pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
                }

                @Override
                public void onFailed(int reason, ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    handleError(error);
                }
            }).asPasswordReset().execute();
        }
    }

    /**
     * Dispatches on the entrance's account type, so both send paths end on the same verify page
     * when they succeed.
     */
    private void sendCode(final String account) {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            sendEmailCodeAndNavigate(account);
        } else {
            sendCodeByTaskAndNavigate(account);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after the previous page is restored.
        pageManager.restoreCurrent();
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        View view = inflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_password, parent, false);
        ImageView back = view.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                pageManager.restoreCurrent();
            }
        });
        // The back icon is hidden while tabItem reports loading, which leaves the system back
        // button as the only way out.
        back.setVisibility(tabItem.isLoading() ? View.GONE : View.VISIBLE);

        TextView title = view.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(tabItem.title);

        final EditText email = view.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Prefills the field from the value stored under "account", the same key the positive
        // button writes before sending.
        email.setText(getString("account"));
        editTexts.add(email);

        final ImageView delete = view.findViewById(R.id.netease_mpay_oversea__email_delete);
        delete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                email.setText("");
            }
        });
        // The clear icon starts hidden, and the watcher below then shows it only while the field
        // has text. Clearing with the icon sets "", which fires afterTextChanged with length 0 and
        // hides it again.
        delete.setVisibility(View.GONE);
        email.addTextChangedListener(new TextWatcher() {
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

        Button positive = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        positive.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                final String account = email.getText().toString().trim();
                // An empty value and a malformed address each show their own toast and return
                // before anything is stored or sent.
                if (TextUtils.isEmpty(account)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (!EmailUtils.isValidEmail(account)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                // Both stores happen before sending, with a null password on the entrance, so the
                // verify page's getAccount sees this address even if sending fails.
                putValue("account", account);
                ((LoginParams) entrance).setCredentials(account, null);
                sendCode(account);
            }
        });
        return view;
    }
}
